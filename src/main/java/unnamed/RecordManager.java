/*
 * Serves conference records from a per-user RecordCache. loadRecord returns a cached ConfInfo at
 * once; on a miss it returns null and queues a FetchTask on a ten-thread pool. The task queries
 * share info through ConfApi and, on success, stores the result under the share key and invokes
 * the callback on the pool thread.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordManager extends BaseController {
	
	public static final int poolSize = 10;
	public ExecutorService executor = Executors.newFixedThreadPool(poolSize);
	/**
	 * Set only in initCache, so saveRecord and loadRecord need initCache to have run first.
	 */
	public RecordCache cache;

	public static interface RecordCallback {
		public void onRecordLoaded(ConfInfo confInfo);
	}
	
	public class FetchTask extends Thread {
		public String key;
		public RecordCallback callback;
		public ConfInfo confInfo;
		
		public FetchTask(String shareKey, String confId, RecordCallback callback) {
			this.callback = callback;
			this.key = shareKey;
			this.confInfo = new ConfInfo();
			confInfo.confId = confId;
			// queryShareInfo looks the conference up by its number (confPass).
			confInfo.confPass = confId;
		}
		
		
		@Override
		public void run() {
			// On failure nothing is cached and the callback is not invoked.
			if(new ConfApi(context).queryShareInfo(confInfo).isSuccess()) {
				// Writes through a new RecordCache for the current user, not through the cache
				// field.
				RecordCache cache = new RecordCache(AccountData.getInstance().getUsername());
				cache.put(confInfo, key);
				if(callback != null) {
					callback.onRecordLoaded(confInfo);
				}
			}
		}
	};
		
	public RecordManager(Context ctx) {
		super(ctx);
	}
	
	public static boolean containsMarker(String url) {
		if(TextUtils.isEmpty(url)) {
			return false;
		} else {
			return url.contains("##1b5764c3687efbde");
		}
	}
	
	@Override
	public void onStop() {

	}

	@Override
	public void initCache() {
		cache = new RecordCache(AccountData.getInstance().getUsername());
	}
	
	public void saveRecord(ConfInfo confInfo, String key) {
		cache.put(confInfo, key);
	}
	
	
	public ConfInfo loadRecord(String shareKey, String confId, RecordCallback callback) {
		ConfInfo info  = cache.get(shareKey);
		if(info == null) {
			// Each miss queues a new fetch, so repeated calls for the same key fetch again until
			// one completes.
			FetchTask task = new FetchTask(shareKey, confId, callback);
			executor.execute(task);
		}
		return info;
	}

}
