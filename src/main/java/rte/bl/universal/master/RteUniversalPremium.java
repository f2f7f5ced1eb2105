/*
 * Computes a universal-life premium from a three-string array: the strings go to both the
 * UniversalPremium constructor and premiumMaster, and getValue supplies the result. main runs it
 * on three command-line arguments and prints only an error message.
 */
package rte.bl.universal.master;

import rte.CheckParam;
import rte.Mrte;

public class RteUniversalPremium extends Mrte {
	
	public boolean paramOK( Object param ) {
		return CheckParam.checkStringArray( param, 3 );
	}

	public Object result( Object param ) throws Exception {
		String[] inp = (String[]) param;

		UniversalPremium u = new UniversalPremium( inp[0], inp[1], inp[2] );
		u.premiumMaster( inp[0], inp[1], inp[2] );
		return u.getValue();
	}

	public static void main( String[] args ) {
	   try{
			String[] m = new String[] { args[0], args[1], args[2] };
			RteUniversalPremium rte = new RteUniversalPremium();
			rte.result( m );
		}catch( Exception e ){
			System.out.println( "err = " + e.getMessage() );
		}
	}
}
