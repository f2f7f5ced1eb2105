/*
 * Reports interest-log entries missing for one period: for each universallife policy it builds
 * keys from the policy number and args[0], and prints each key that logRec.equal does not find in
 * the ulinterest file named by the first four characters of args[0].
 */
import manit.Masic;
import manit.Mrecord;

public class CheckULScanInterest{
  public static void main(String args[]){
    String icode="";

    Mrecord polRec=Masic.opens("universallife@universal");
    Mrecord topupRec=Masic.opens("topupdetail@universal");
    Mrecord logRec=Masic.opens("ulinterest"+args[0].substring(0,4)+"@universal");
    logRec.start(1);
    for (boolean flg=polRec.first();flg;flg=polRec.next()){
      icode = polRec.get("policyNo")+"RP"+"00000001"+args[0]+args[0];
      if (!logRec.equal(icode))
        System.out.println(polRec.get("policyNo")+"RP"+"00000001"+args[0]+args[0]+"--Not Found");
      // Starts at the policy number followed by eight zeros and stops at the first top-up whose
      // policyNo differs from the current policy.
      for (boolean flg1=topupRec.great(polRec.get("policyNo")+"00000000");flg1&&polRec.get("policyNo").compareTo(topupRec.get("policyNo"))==0;flg1=topupRec.next()){
     	icode = polRec.get("policyNo")+"TP"+topupRec.get("payDate")+args[0]+args[0];
        if (!logRec.equal(icode))
          System.out.println(polRec.get("policyNo")+"TP"+topupRec.get("payDate")+args[0]+args[0]+"--Not Found");
      }
    }
  }
}
