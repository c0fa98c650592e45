/*
 * Receives finished-order messages on the response thread, where msg.arg1 holds the status code
 * and msg.obj the BillingCallback. For message 2 it unregisters the SMS receiver registered at
 * order start, then passes the status to ConfigLoader.dispatchResult. Other codes are ignored.
 */
package pay.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.yp.purchasesdk.util.Global;

class ResponseHandler extends Handler
{
    final YPPurchase purchase;

    ResponseHandler(YPPurchase purchase,Looper looper)
    {
        super(looper);
        this.purchase = purchase;
    }

    @Override
    public void handleMessage(Message msg)
    {
        int ret = msg.arg1;
        BillingCallback callback = (BillingCallback) msg.obj;

        switch (msg.what)
        {
            case 2:
                purchase.unregisterSmsReceiver(Global.getContext());
                ConfigLoader.dispatchResult(purchase.handler, purchase.responseHandler, callback, ret);
                break;
        }
        super.handleMessage(msg);
    }
}
