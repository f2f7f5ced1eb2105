/*
 * Runs as a task and dispatches on the first character of the first parameter. 'F' and 'P' run
 * predict, 'C' runs the forecast that takes a user regular-premium vector, and 'R' runs the rider
 * calculation. Any other code returns an empty Result with code 0. An exception, including an
 * empty first parameter or too few elements, returns its message with code 1. forecastAV is
 * created again on every execute call, and the forecast overloads and calculateRiderMode0 use it.
 */
package rte.bl.universal.service.forecast;

import java.util.Vector;

import manit.rte.Result;
import manit.rte.Task;

public class RteForecastAV implements Task {
   ForecastAV forecastAV;

   public Result execute(Object paraObj) {
         try {
            Object[] obj = null;
            String para = null;
            forecastAV = new ForecastAV();
            obj = (Object[]) paraObj;
            para = (String) obj[0];
            System.out.println("<><><><><><><><><><><><>"+para+"........................bingo........................."+obj.length);
            if (para.charAt(0) == 'F') {
            	System.out.println("........................bingo...................................."+obj.length);
            	// With exactly five elements the fifth is the month count; otherwise "99999999" is
            	// passed.
            	if(obj.length == 5)
                	return predict((String) obj[1], (String) obj[2],(String) obj[3], (String) obj[4]);
            	else	
            		return predict((String) obj[1], (String) obj[2],(String) obj[3],"99999999");
            	
            } else if (para.charAt(0) == 'C') {
              // 'C' always passes "99999999" as months and expects the fifth element to be a
              // Vector.
              return forecast((String) obj[1],(String) obj[2],(String) obj[3],"99999999",(Vector) obj[4]);
            	
            } else if (para.charAt(0) == 'R') {
               return calculateRiderMode0((String) obj[1], (String) obj[2]);
            } else if (para.charAt(0) == 'P') {
               // 'P' needs five elements; with fewer, the index exception is caught and code 1 is
               // returned.
               return predict((String) obj[1], (String) obj[2],(String) obj[3], (String) obj[4]);
            }

         } catch (Exception e) {
            System.out.println("Error Exception RteForecastAV : " + e.getMessage());
            e.printStackTrace(System.out);
            return new Result(e.getMessage(),1);
         }
         return new Result("",0);
      }
   /**
    * The single argument is not used; a new ForecastAVServer is built for each call.
    */
   public Result predict(String policyNo, String single,String effectiveDate, String months) throws Exception{
   
 	 Vector v= new ForecastAVServer().startScanULMaster(policyNo, effectiveDate,months);
 	System.out.println("bingo........................@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
 	 return new Result(v,0);
  }
   /**
    * forecastAV is assigned only in execute, so this overload and the ones below need execute to
    * have run first.
    */
   public Result forecast(String policyNo, String single,String effectiveDate, String months) throws Exception{
   
  Vector v= forecastAV.forecase( policyNo, single, effectiveDate,months);
  return new Result(v,0);
   }
  
   public Result forecast(String policyNo, String single,String surrenderDate) throws Exception{
   
  Vector v= forecastAV.forecase( policyNo, single, surrenderDate);
  return new Result(v,0);
   }
   public Result forecast(String policyNo, String single,String effectiveDate, String months, Vector userRegular) throws Exception{
   
  Vector v= new ForecastAVServer().startScanULMaster(policyNo, effectiveDate,months,userRegular);
  return new Result(v,0);
   }
   /**
    * The returned array from forecastAV is wrapped as the Result value with code 0.
    */
   public Result calculateRiderMode0(String policyNo, String basicPlan)throws Exception{
   	String  eliminatedBonus[]= forecastAV.calculateRiderMode0( policyNo,basicPlan);
   	return new Result(eliminatedBonus,0);
   }
  	
}
