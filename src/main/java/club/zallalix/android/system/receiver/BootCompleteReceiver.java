package club.zallalix.android.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import club.zallalix.android.system.service.MangaChapterLoaderService;

/**
 * Receiver for starting service to download content which was unloading from queue
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Starts the loader for any broadcast, without checking the action. The service returns at
        // once when the queue is empty.
        Intent service = new Intent(context, MangaChapterLoaderService.class);
        context.startService(service);

    }
}
