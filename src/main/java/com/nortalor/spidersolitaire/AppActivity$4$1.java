package com.nortalor.spidersolitaire;

class AppActivity$4$1 implements Runnable {
    final /* synthetic */ AppActivity$4 this$0;
    
    AppActivity$4$1(final AppActivity$4 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        AppActivity.setValueOnRestored();
    }
}
