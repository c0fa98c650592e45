/*
 * Receives order requests on the task thread's looper. For message 2 it runs
 * TaskThread.processOrder with the BillingCallback carried in msg.obj. The thread id and name are
 * logged to show which thread handles the order, and other message codes are ignored.
 */
package pay.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.yp.purchasesdk.util.Logger;

class TaskHandler extends Handler
{
    final TaskThread taskThread;
    TaskHandler(TaskThread t,Looper looper)
    {
        super(looper);
        this.taskThread = t;
    }

    @Override
    public void handleMessage(Message msg)
    {
        BillingCallback callback = (BillingCallback) msg.obj;

        Logger.debug("TaskThread", "ReqHandler Handler id:"
                + Thread.currentThread().getId());

        Logger.debug("TaskThread", "ReqHandler Handler name:"
                + Thread.currentThread().getName());

        switch (msg.what)
        {
            case 2:
                taskThread.processOrder( callback );
                break;
        }
        super.handleMessage(msg);
    }
}
