/*
 * Posted 200 ms after a successful join, it calls the fragment's handleJoinResult with the code
 * 10009 and the joined bean.
 */
package search;

class JoinResultRunnable implements Runnable {
    final JoinResponseCallback joinResponse;

    JoinResultRunnable(JoinResponseCallback joinResponse) {
        this.joinResponse = joinResponse;
    }

    @Override // java.lang.Runnable
    public void run() {
        JoinResponseCallback joinResponseCallback = this.joinResponse;
        joinResponseCallback.fragment.handleJoinResult(10009, joinResponseCallback.bean);
    }
}
