package com.nortalor.spidersolitaire;

class AppActivity$5$1 implements Runnable {
    final /* synthetic */ AppActivity$5 this$0;
    
    AppActivity$5$1(final AppActivity$5 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        AppActivity.setValueOnRestored();
    }
}
