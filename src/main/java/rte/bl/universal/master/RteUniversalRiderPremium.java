/*
 * Runs the same three-string calculation as the plain premium entry point but returns
 * UniversalPremium.rider() after premiumMaster instead of getValue.
 */
package rte.bl.universal.master;

import java.util.Vector;

import rte.CheckParam;
import rte.Mrte;

public class RteUniversalRiderPremium extends Mrte {
	
	public boolean paramOK( Object param ) {
		return CheckParam.checkStringArray( param, 3 );
	}

	public static void main( String[] args ) {
	   try{
			RteUniversalRiderPremium rte = new RteUniversalRiderPremium();
			// main casts the result to a Vector; a missing argument or a calculation failure only
			// prints its message.
			Vector v =  (Vector)rte.result( 
				new String[] { args[0], args[1], args[2] } );
			for( int i = 0 ; i < v.size() ; i++ ){}
		}catch( Exception e ){
			System.out.println( "Error - " + e.getMessage() );
		}
	}

	public Object result( Object param ) throws Exception {
		String[] inp = (String[]) param;
		UniversalPremium u = new UniversalPremium( inp[0], inp[1], inp[2] );
		u.premiumMaster( inp[0], inp[1], inp[2] );
		return u.rider();
	}
}
