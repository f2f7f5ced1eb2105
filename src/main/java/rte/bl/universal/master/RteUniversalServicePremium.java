/*
 * Builds the policy, an optional guardian, and rider, extra-premium and dependent records from a
 * seven-slot Object array and returns UniversalServicePremium's calPremium result. It uses the
 * master-layout rider and extra-premium records and the seven-argument constructor instead of the
 * eight-argument one. Numbered markers printed to standard output show how far record loading got.
 */
package rte.bl.universal.master;

import java.util.Vector;

import layout.master.Rdependent;
import layout.master.Rextrapremium;
import layout.master.Rguardian;
import layout.master.Rrider;
import layout.universal.Runiversallife;

import rte.CheckParam;
import rte.Mrte;

public class RteUniversalServicePremium extends Mrte {
  public boolean paramOK( Object param ) {
		return CheckParam.checkObjectArray( param, 7 );
	}
	
	public Object result( Object param ) throws Exception{
		Object[] inp = (Object[]) param;
   
    Runiversallife rUniversal = new Runiversallife();
		rUniversal.setRecord( (byte[]) inp[0] );
		
	Rguardian rGuardian = null;
    if( inp[1] != null ) {
      System.out.println( "-------------------------------- 1" );
        rGuardian = new Rguardian();
        rGuardian.setRecord( (byte[]) inp[1] );
    }
    System.out.println( "-------------------------------- 2" );
    
    Rrider rRider = new Rrider();
    Vector vRider = rRider.setRecord( (Vector) inp[2] );
  System.out.println( "-------------------------------- 3" );
    
    Rextrapremium rExtra = new Rextrapremium();
    Vector vExtra = rExtra.setRecord( (Vector) inp[3] );
    
    System.out.println( "-------------------------------- 4" );
    
    Vector tmp = (Vector) inp[4];
    
    // Each dependent element is printed as text before parsing, so every element of slot 4 must be
    // a byte array or the cast fails here.
    for( int i = 0 ; i < tmp.size() ; i++ ){
    System.out.println( "depent---" + new String( (byte[])tmp.elementAt( i )) );
    }
   
     Vector vDependent = new Vector();
    Rdependent rDepend = new Rdependent();
    vDependent = rDepend.setRecord( (Vector) inp[4] );
    
   System.out.println( "-------------------------------- 5" );
		// Exceptions from the calculation propagate unchanged, since nothing is caught here.
		return new UniversalServicePremium( 
			rUniversal,
			rGuardian,
			vRider,
			vExtra,
			vDependent,
			(String)inp[5],
			((Boolean)inp[6]).booleanValue() 
    ).calPremium();
	}
}
