/*
 * Rebuilds a universal-life policy, an optional guardian, and rider, extra-premium and dependent
 * records from an eight-slot Object array. It passes them with three further values to
 * UniversalServicePremium and returns its calPremium result, and paramOK checks the array shape
 * before result casts each slot.
 */
package rte.bl.universal.master;

import java.util.Vector;

import layout.master.Rdependent;
import layout.master.Rguardian;
import layout.universal.Rulextrapremium;
import layout.universal.Rulrider;
import layout.universal.Runiversallife;

import rte.CheckParam;
import rte.Mrte;

public class RteUlAlterationPremium extends Mrte {

	public boolean paramOK( Object param ) {
		return CheckParam.checkObjectArray( param, 8 );
	}
	
	public Object result( Object param ) throws Exception{
		Object[] inp = (Object[]) param;
		
		Runiversallife rUniversal = new Runiversallife();
		rUniversal.setRecord( (byte[]) inp[0] );
		
		Rguardian rGuardian = null;
		// Slot 1 may be null, in which case the guardian stays null and is passed on as null.
		if( inp[1] != null ) {
			rGuardian = new Rguardian();
			rGuardian.setRecord( (byte[]) inp[1] );
		}

		Rulrider rRider = new Rulrider();
		Vector vRider = rRider.setRecord( (Vector) inp[2] );

		Rulextrapremium rExtra = new Rulextrapremium();
		Vector vExtra = rExtra.setRecord( (Vector) inp[3] );

		Rdependent rDepend = new Rdependent();
		Vector vDepend = rDepend.setRecord( (Vector) inp[4] );
		
		try{
			UniversalServicePremium u = new UniversalServicePremium( 
				rUniversal,
				rGuardian,
				vRider,
				vExtra,
				vDepend,
				(String)inp[5],
				((Boolean)inp[6]).booleanValue(),
				(String)inp[7] );
			return u.calPremium();
		}catch( Exception e ){
			// The trace goes to standard output and the same exception is rethrown, so the caller
			// still sees the failure.
			e.printStackTrace(System.out );
			throw e;
		}
	}
}
