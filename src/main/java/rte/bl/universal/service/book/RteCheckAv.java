/*
 * Builds a report of in-force policies whose net account value, after loans, is above zero but no
 * more than a given limit. makeReport reads the mode, app server, stream name, date and limit from
 * args, creates a temp table, and has prepareData scan the master file and insert matching
 * policies into it. A non-empty table is copied to the report stream and a status is recorded for
 * the stream; argument, empty-result and error cases record their own status codes. The temp table
 * is purged and removed in finally.
 */
package rte.bl.universal.service.book;

import manit.M;
import manit.Masic;
import manit.Mrecord;

import rte.InterfaceRpt;
import rte.RteRpt;

import utility.cfile.CFile;
import utility.cfile.TempMasic;
import utility.rteutility.PublicRte;
import utility.ul.AV;
import utility.ul.Loan;

public class RteCheckAv implements InterfaceRpt
{
    /**
     * Set from the platform default at construction and set again from args[0] once makeReport
     * runs.
     */
    private boolean REMOTE = PublicRte.isRemote();

    String date = "";
    /**
     * The upper limit on net value, compared as a decimal string; the default "0" leaves no amount
     * that passes both tests.
     */
    String rate = "0";
    TempMasic tempFile = null;
    String tempName = "";

    String appserv = "";
    String streamName = "";

    public void makeReport(String[] args) throws Exception
    {
        //args[0] = isRemote
        //args[1] = appServ
        //args[2] = stream name
        //args[3] = date
        //args[4] = rate

        for(int i=0;i<args.length;i++)
            System.out.println("str [" + i + "] = " + args[i]);
        try
        {
			// Remote mode is on only when args[0] is exactly "true"; any other text turns it off.
			PublicRte.setRemote( (args[0].compareTo("true") == 0) );
			REMOTE = PublicRte.isRemote();
            appserv = args[1];
            streamName = args[2];

            // The first three arguments are read before this check, so fewer than three arguments
            // throws and ends in the error status 9 rather than status 8.
            if(args.length != 5)
            {
                RteRpt.insertReportStatus(appserv,streamName,8);
                return;
            }
            else
            {
                System.out.println("ReportSurPay -> " + appserv + " " + streamName +
                    "args.length = " + args.length);
                for( int i=0; i<args.length; i++ )
                {
                    System.out.print("i = " + i + " -> " + args[i] + " ");
                }
                date = args[3];
                rate = args[4];
            }

            System.out.println("start prepareData");
            // createTemp must run first: prepareData writes into the tempFile field and returns
            // the same object.
            tempFile = createTemp();
            tempFile = prepareData();
            tempName = tempFile.name();
            System.out.println("prepare data finish");

            System.out.println("ReportSurPay tempFile.fileSize = " + tempFile.fileSize());
            // Status 1 follows a successful copy of the rows, and status 2 is recorded when no
            // policy qualified.
            if( tempFile.fileSize() > 0 )
            {
                RteRpt.recToTemp(tempFile.file(), streamName);
                System.out.println("write record ----complete");
                RteRpt.insertReportStatus(appserv, streamName, 1);
                System.out.println("write status report ----complete");
            }
            else
            {
                RteRpt.insertReportStatus(appserv, streamName, 2);
            }
        }
        catch(Exception e)
        {
            System.out.println("test=============>" + e.getMessage());
            RteRpt.insertReportStatus(appserv, streamName, 9);
            return;
        }
        finally
        {
            if (tempFile != null)
            {
                // tempName is set only after prepareData returns, so when prepareData throws, the
                // purge and remove are called with the empty initial name.
                Masic.purge(tempName);
                Masic.remove(tempName);
            }
        }
    }

    private TempMasic prepareData() throws Exception
    {
        System.out.println("date : " + date + " remain : " + rate);

        Mrecord mmaster = CFile.opens("universallife@universal");
        AV av = new AV();
        String av2 = "0.00";
        String tv = "0.00";
        String loan = "0.00";
        String interest = "0";
        String amount = "0.00";
		
        // The scan covers every policy in the master file.
        for(boolean more = mmaster.first(); more; more = mmaster.next() )
        {
            if( "IH".indexOf(mmaster.get("policyStatus1") ) >-1 )
            {
                // AV is the sum of the RP and TP values as of the report date, to two decimals.
                av2 = M.addnum(av.avRp(mmaster.get("policyNo"),date),av.avTp(mmaster.get("policyNo"),date),2);
                String[] strLoan = Loan.getLoan(mmaster.get("policyNo"),date,REMOTE,false);
                // Loan is the first two values from Loan.getLoan added together.
                loan = M.addnum(strLoan[0],strLoan[1],2);
                amount = M.subnum(av2,loan,2); 
                // Keeps 0 < net <= limit: with limit 1000, AV 5000.00 and loan 4200.00, net 800.00
                // is kept; a net of 0.00 or less is skipped.
                if(M.cmps( amount, rate )<=0 && M.cmps(amount, "0")>0)
                {
                    System.out.println("Policy No. : " + mmaster.get("policyNo") + "  Net : " + amount + 
                        " Av : " + av2 + " Loan : " + loan);
                    tempFile.set("policyNo",mmaster.get("policyNo"));
                    tempFile.set("avAmount",av2);
                    tempFile.set("loanAmount",loan);
                    tempFile.set("avNet",amount);
                    tempFile.set("status",mmaster.get("policyStatus1"));
                    tempFile.insert();
                }
            }
        }
        return tempFile;
    }

    /**
     * Defines five columns keyed on policy number; the three decimal-place entries match the three
     * 'N' columns in order.
     */
    public TempMasic createTemp()
    {
        String[] columnNames = null; //name of col
        int[] columnSizes = null; //size of record each col
        String[] key = null; //key of myTemp
        char[] columnType = null; //type header of col
        int[] decimalPlaces = null; //decimal places of the numeric cols

        columnNames = new String[]
            {"policyNo","avAmount","loanAmount","avNet","status"};
        columnSizes = new int[]
            {8,13,13,13,1};
        key = new String[]
            {"policyNo"};
        columnType = new char[]
            {'T','N','N','N','T'};
        decimalPlaces = new int[]
            {2,2,2};

        TempMasic temp = new TempMasic(columnNames,columnType,columnSizes,decimalPlaces);
        temp.setNoOfKey(1);
        temp.setKey(0, key);
        temp.buildTemp("rptservice");
        return temp;
    }
}
