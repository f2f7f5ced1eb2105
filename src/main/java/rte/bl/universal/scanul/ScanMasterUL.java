/*
 * Batch driver that, for each universallife policy from fromPolicy through toPolicy, runs interest
 * calculation, master preparation and the master scan for one processing date. A failure on one
 * policy is logged to an error file and the scan moves on.
 */
package rte.bl.universal.scanul;

import java.io.RandomAccessFile;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.bl.universal.service.PrepareUlMasterV1;

import utility.support.DateInfo;

public class ScanMasterUL {
    public ScanMasterUL() {
        super();
    }
    public static void main (String[] args) throws Exception {
	    Mrecord fuel=Masic.opens("universallife@universal");
	    String prefromdate=DateInfo.sysDate();
	    String preuptodate=prefromdate;
	    ULScanULMaster_new ulscanmaster=new ULScanULMaster_new();
	    ULScanInterest_new ulinterest=new ULScanInterest_new();
		// Default bounds cover the full eight-digit policy range.
		String fromPolicy="00000000",toPolicy="99999999";
	    // With one or more arguments the first is the processing date. Only exactly three
	    // arguments also set the policy range.
	    if (args.length>0) {
	        prefromdate=args[0];
	        preuptodate=prefromdate;
	    }
	    if (args.length==3) {
	        fromPolicy=args[1];
	        toPolicy=args[2];
	    }
	    PrepareUlMasterV1 prepare=new PrepareUlMasterV1(prefromdate);
	    // Date plus system time keeps error files of separate runs apart.
	    String filename="ErrFile/ulscan"+prefromdate+M.systime()+".err";
	    RandomAccessFile raf=new RandomAccessFile(filename,"rw");
        boolean have=fuel.equalGreat(fromPolicy);
        // Text comparison makes toPolicy an inclusive upper bound.
        while (have && toPolicy.compareTo(fuel.get("policyNo"))>=0) {
            try {
                System.out.println("scaning.................................."+fuel.get("policyNo"));
                // Each stage gets the same policy as both range ends, so one policy is processed
                // at a time, in this order.
                ulinterest.startCalInterest(prefromdate,fuel.get("policyNo"),fuel.get("policyNo"));
                prepare.prepareData(prefromdate,fuel.get("policyNo"));
                ulscanmaster.startScanULMaster(M.nextdate(preuptodate,1),fuel.get("policyNo"),fuel.get("policyNo"));
            } catch(Exception err){
                raf.write((fuel.get("policyNo")+"\r\n").getBytes());
                raf.write((err.getMessage()+"\r\n").getBytes());
                System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                System.out.println("ErrorAtPolicy :"+fuel.get("policyNo")+"--"+err.getMessage());
                err.printStackTrace(System.out);
                System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            have=fuel.next();
        } 
	    System.exit(0);
    }
}
