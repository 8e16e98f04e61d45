package com.nortalor.spidersolitaire;

/**
 * Passes the server reply and its request name to getServerResponseString once run on the GL
 * thread.
 */
class AppActivity$27$1 implements Runnable {
    final /* synthetic */ AppActivity$27 this$0;
    private final /* synthetic */ String val$responseStr;
    private final /* synthetic */ String val$requestCallName;
    
    AppActivity$27$1(final AppActivity$27 this$0, final String val$responseStr, final String val$requestCallName) {
        this.this$0 = this$0;
        this.val$responseStr = val$responseStr;
        this.val$requestCallName = val$requestCallName;
    }
    
    @Override
    public void run() {
        AppActivity.getServerResponseString(this.val$responseStr, this.val$requestCallName);
    }
}
