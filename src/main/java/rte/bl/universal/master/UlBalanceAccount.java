/*
 * Opens the balance file once in the constructor and keeps a single record handle that both update
 * methods share, so callers should call closeFile when finished. insertBalance adds RP and TP
 * amounts from a Vector of code/amount pairs to the row for a policy and date, and creates the row
 * if it is absent. deleteBalance subtracts them and then either deletes or rewrites the row. An
 * amount without a decimal point aborts either method with an exception, and codes other than RP
 * or TP are ignored.
 */
package rte.bl.universal.master;

import java.util.Vector;

import manit.M;
import manit.Mrecord;

import utility.cfile.CFile;

/**
 * Keeps running RP and TP totals per policy and balance date in the ulbalanceaccount file, whose
 * key is policyNo concatenated with balanceDate.
 */
public class UlBalanceAccount {
	/**
	 * Used as a cursor: equal() selects the row for a key, and the following get, set, update and
	 * delete calls work on that row.
	 */
	private Mrecord blacFile;

	public UlBalanceAccount() throws Exception{
		blacFile = null;
		openFile();
	}

	/**
	 * Does nothing when no file handle is held.
	 */
	public void closeFile(){
		if( blacFile != null )
			blacFile.close();
	}

	private void openFile() throws Exception{
		blacFile = CFile.opens( "ulbalanceaccount@universal" );
	}

	public void insertBalance( String policyNo,
														 String balanceDate, Vector value ) throws Exception{
	  System.out.println( getClass().getName() + " :insertBalance() ==>" 
	       + policyNo + " balanceDate=" + balanceDate + " value.size=" + value.size() );
	       
	  // When no row exists yet, the totals are summed in memory from zero and written with one
	  // insert. Example: RP 100.00, TP 20.50 and RP 5.00 give rpAccount 105.00 and tpAccount
	  // 20.50.
	  if( !blacFile.equal( policyNo + balanceDate ) ){
	  	String rpAmount = "0.00";
	  	String tpAmount = "0.00";
	  	for( int i = 0 ; i < value.size() ; i++ ){
	  		String[] tmp = (String[]) value.elementAt( i );
	  		// The check runs before anything is written, so one amount lacking a '.' leaves the
	  		// file untouched on this path.
	  		if( tmp[1].indexOf( "." ) != -1 ){
	  			boolean save = false;
	  			if( tmp[0].equals( "RP" ) ){
	  				rpAmount = M.addnum( rpAmount, tmp[1], 2 );
	  				save = true;
	  			}else if( tmp[0].equals( "TP" ) ){
	  				tpAmount = M.addnum( tpAmount, tmp[1], 2 );
	  				save = true;
	  			}
	  		}else
	  			throw new Exception( getClass().getName() + " :" 
	  				+ M.stou( "\u00a8\u00d3\u00b9\u00c7\u00b9\u00e0\u00a7\u00d4\u00b9\u00b5\u00e9\u00cd\u00a7\u00e0\u00bb\u00e7\u00b9\u00b7\u00c8\u00b9\u00d4\u00c2\u00c1 2 \u00b5\u00d3\u00e1\u00cb\u00b9\u00e8\u00a7" ) );
	  	} 	
		
	  	  // Both key fields are set so that the new row's key matches the policyNo + balanceDate
	  	  // lookup.
	  	  blacFile.set( "policyNo", policyNo );
	  	  blacFile.set( "balanceDate", balanceDate );
	  		blacFile.set( "rpAccount",rpAmount );
	  		blacFile.set( "tpAccount", tpAmount );
	  	boolean ins = blacFile.insert();
        System.out.println( "INSERT .." + blacFile.name()
        	             + "  ok=" + ins );
		if( !ins ){
      		System.out.println( "INSERT Error .." + blacFile.name()
      	             + "  lastError=" + blacFile.lastError() );
		 
				throw new Exception( M.stou( "\u00e0\u00be\u00d4\u00e8\u00c1 ulbalanceaccount \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error =" )
				            + blacFile.lastError() );
			}
          
	  }else{//update
	  	// For an existing row, each RP or TP entry is added to the stored field and written by its
	  	// own update, so an exception from a later entry leaves the earlier entries already saved.
	  	for( int i = 0 ; i < value.size() ; i++ ){
	  		boolean save = false;
	  		String[] tmp = (String[]) value.elementAt( i );
	  		if( tmp[1].indexOf( "." ) != -1 ){
	  			if( tmp[0].equals( "RP" ) ){
	  				System.out.println( "BEFORE ADD RP... rpAccount =" + blacFile.get( "rpAccount" ) );
	  				blacFile.set( "rpAccount", 
	  					M.addnum( blacFile.get( "rpAccount" ), tmp[1], 2 ) );
	  				System.out.println( "AFTER  ADD RP... rpAccount =" + blacFile.get( "rpAccount" ) );
	  				save = true;
	  			}else if( tmp[0].equals( "TP" ) ){
	  				System.out.println( "BEFORE ADD TP... tpAccount =" + blacFile.get( "tpAccount" ) );
	  				blacFile.set( "tpAccount", 
	  					M.addnum( blacFile.get( "tpAccount" ), tmp[1], 2 ) );
	  				System.out.println( "AFTER  ADD TP... tpAccount =" + blacFile.get( "tpAccount" ) );
	  				save = true;
	  			}
	   		}else
					throw new Exception( getClass().getName() + " :" 
					 +	M.stou( "\u00a8\u00d3\u00b9\u00c7\u00b9\u00e0\u00a7\u00d4\u00b9\u00b5\u00e9\u00cd\u00a7\u00e0\u00bb\u00e7\u00b9\u00b7\u00c8\u00b9\u00d4\u00c2\u00c1 2 \u00b5\u00d3\u00e1\u00cb\u00b9\u00e8\u00a7" ) );
	  		if( save ) {
		  		boolean upd = blacFile.update();
        			System.out.println( "UPDATE .." + blacFile.name()
        	             + "  ok=" + upd );
							if( !upd ){
    					  System.out.println( "UPDATE Error .." + blacFile.name()
    	             + "  lastError=" + blacFile.lastError() );
      				throw new Exception( M.stou( "\u00e0\u00be\u00d4\u00e8\u00c1 ulbalanceaccount \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error =" )
				           + blacFile.lastError() );
      			}
        	}
	  	}
	  }
	}

	/**
	 * If no row exists for the key, the method returns without any change.
	 */
	public void deleteBalance( String policyNo,
														 String balanceDate, Vector value ) throws Exception{
	  System.out.println( getClass().getName() + " :deleteBalance() ==>" 
	       + policyNo + " balanceDate=" + balanceDate + " value.size=" + value.size() );
			if( blacFile.equal( policyNo + balanceDate ) ){
	  	// Starts from the stored totals and subtracts every entry in memory before any write.
	  	// Example: a stored RP of 105.00 minus an RP entry of 100.00 leaves 5.00.
	  	String rpAmount = blacFile.get( "rpAccount" );
	  	String tpAmount = blacFile.get( "tpAccount" );
	  	for( int i = 0 ; i < value.size() ; i++ ){
	  		String[] tmp = (String[]) value.elementAt( i );
	  		if( tmp[1].indexOf( "." ) != -1 ){
	  			boolean save = false;
	  			if( tmp[0].equals( "RP" ) ){
	  				rpAmount = M.subnum( rpAmount, tmp[1], 2 );
	  				save = true;
	  			}else if( tmp[0].equals( "TP" ) ){
	  				tpAmount = M.subnum( tpAmount, tmp[1], 2 );
	  				save = true;
	  			}
	  		}else
	  			throw new Exception( getClass().getName() + " :" 
	  				+ M.stou( "\u00a8\u00d3\u00b9\u00c7\u00b9\u00e0\u00a7\u00d4\u00b9\u00b5\u00e9\u00cd\u00a7\u00e0\u00bb\u00e7\u00b9\u00b7\u00c8\u00b9\u00d4\u00c2\u00c1 2 \u00b5\u00d3\u00e1\u00cb\u00b9\u00e8\u00a7" ) );
	  	}
	  	System.out.println( "BEFORE DELETE :" + policyNo + " rpAmount=" + rpAmount );
	  	System.out.println( "BEFORE DELETE :" + policyNo + " tpAmount=" + tpAmount );
	  	
	  	// The row is deleted only when M.cmps against "0" yields a value below 1 for both totals.
	  	// Otherwise the new totals, such as 5.00, are written back with update.
	  	if( M.cmps( rpAmount, "0" ) < 1 && M.cmps( tpAmount, "0" ) < 1 ) {
	  		System.out.println( "DELETING....." );
	  		if( !blacFile.delete() ){
	  			System.out.println( "DELETE Error .." + blacFile.name()
	  			             + "  lastError=" + blacFile.lastError() );
				throw new Exception( M.stou( "\u00c5\u00ba ulbalanceaccount \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error =" ) + blacFile.lastError() );
	  		}
	  	}else{
	  		System.out.println( "UPDATING....." );
	  		// update
	  		
	  		blacFile.set( "rpAccount", rpAmount );
	  		blacFile.set( "tpAccount", tpAmount );
	  		// A failed update or delete puts the file's lastError text in the thrown exception.
	  		if( !blacFile.update() ){
	  			System.out.println( "UPDATE Error .." + blacFile.name()
	  			             + "  lastError=" + blacFile.lastError() );
					throw new Exception( M.stou( "\u00c5\u00ba ulbalanceaccount \u00e4\u00c1\u00e8\u00ca\u00d3\u00e0\u00c3\u00e7\u00a8 error =" ) + blacFile.lastError() );
	  		}
	  	}
	  	   	
			}
	}
}
