package gov.zenleza.velmautils;

// This class takes a list of integers from the command line and sleeps
// for 100 milliseconds * the sum of the list
//  e.g., 3 5 7 --> sums up the args and sleeps for 100 * (3+5+7) milliseconds
//
//  The process exits with the sum as its exit status, or -1 on failure.
//
//  Command line format = <arg1> <arg2> <arg3> ...
//     -->   java gov.zenleza.velmautils.AdderThing 3 5 7
//       1500 milliseconds will sleep

class AdderThing {
    /**
     * Exits with the sum as the status, or -1 if any argument fails to parse or the sleep throws.
     */
    public static void main(String[] args) {
    	int sum = 0;
    	
    	try {
    		sum = getSum(args);
    		// Sleep for 100 * sum
    		long sleepMillis = 100L * sum;
    		System.out.println("AdderThing sleeping " + sleepMillis + " milliseconds.");
    		Thread.sleep(sleepMillis);
    	}
    	catch (Exception ex) {
    		System.err.println("FAIL: AdderThing caught exception: " + ex);
    		System.exit(-1);
    	}
    	System.exit(sum);
    }

	private static int getSum(String[] args) {
		int sum = 0;
		for (String sVal : args) {
			sum += Integer.parseInt(sVal);
		}
		return sum;
	}
}
