/*
 * Command-line driver that builds a Forecast for a policy number and a second argument, with fixed
 * rate and date strings. It prints every row of the top-up series, the avRp series and the avTp
 * series, element by element. Each series is a Vector of String arrays. Any exception is caught
 * and only its message is printed.
 */
package rte.bl.universal.service.mature;

import java.util.Vector;

class TestForecast {

	TestForecast(String policyNo, String million) {
		try {						
			Forecast forecast = new Forecast(policyNo, "4.00", "25531019", million);
			Vector tpv = forecast.getTopupSeries();
			String[] pv = null;
			System.out.println("==================================================================");
			System.out.println("tpv size = " + tpv.size());
			for (int i = 0; i < tpv.size(); i++) {
				pv = (String[]) tpv.elementAt(i);
				System.out.println("==================================================================");
				for (int j = 0; j < pv.length; j++) {
					System.out.println("j = " + j + ", data = " + pv[j]);
				}
			}

			System.out.println("|||||||||||||||||||||||||||||||| avRp ||||||||||||||||||||||||||||||||||");			
			Vector avRp = forecast.getAvRp();
			for (int i = 0; i < avRp.size(); i++) {
				pv = (String[]) avRp.elementAt(i);
				System.out.println("==================================================================");
				for (int j = 0; j < pv.length; j++) {
					System.out.println("j = " + j + ", data = " + pv[j]);
				}
			}

			System.out.println("|||||||||||||||||||||||||||||||| avTp ||||||||||||||||||||||||||||||||||");			
			Vector avTp = forecast.getAvTp();
			for (int i = 0; i < avTp.size(); i++) {
				pv = (String[]) avTp.elementAt(i);
				System.out.println("==================================================================");
				for (int j = 0; j < pv.length; j++) {
					System.out.println("j = " + j + ", data = " + pv[j]);
				}
			}
		} catch (Exception err) {
			System.out.println("Error = " + err.getMessage());
		}
	}

	public static void main(String[] args) {
		// Two arguments are required; with fewer, the array indexing throws before the constructor
		// runs.
		new TestForecast(args[0], args[1]);
	}
}
