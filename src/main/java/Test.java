/*
 * Prints a fixed amount string and its M.addnum result with ".00" appended.
 */
import manit.M;

public class Test{

  public static void main(String args[]){
    String sTest="12566.55";
    String sResult = M.addnum(sTest, "0", 0) ;

    sResult+=".00";
    System.out.println("a-"+sTest+"---"+sResult);
  }

}
