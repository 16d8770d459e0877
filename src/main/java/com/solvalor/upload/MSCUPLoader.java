/*
 * Uploads one local file to a remote storage bucket on a background AsyncTask, retrying a given
 * number of times, then reports the outcome on the UI thread through a callback. Each attempt
 * builds a policy from the remote name, bucket and an expiry, then signs it with the API key. The
 * service's reply is stored in _result, which do_callback later reads. EasyUpload builds a
 * separate uploader object and starts the task with that object.
 */
package com.solvalor.upload;

import android.os.AsyncTask;

import com.solvalor.sdk.MSCEnvironment;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;
import com.upyun.api.utils.Uploader;

public class MSCUPLoader
{
	public String  _udid = null;
	public String  _remote_filename = null;
	public String  _local_filename = null;
	public MSCUPLoaderCallBack _callback = null;
	public String  _result = null;
	public int _retry_total = 0;
	
	public MSCUPLoader()
	{
		
	}
	
	public MSCUPLoader(int retry, String local_file, String remote_file, MSCUPLoaderCallBack callback)
	{
		_retry_total = retry;
		_local_filename = local_file;
		_remote_filename = remote_file;
		_callback = callback;
	}
	
	public boolean is_empty()
	{
		return (_remote_filename == null || _remote_filename.equals("") || _local_filename == null || _local_filename.equals(""));
	}
	
	public boolean upload_to_upyun()
	{
		if (is_empty())
			return false;
		
		// The policy expires 50000 seconds (about 13.9 hours) after the current time.
		long expiration_sec = System.currentTimeMillis() / 1000 + 50000;
		String policy = null;
		try
		{
			policy = UpYunUtils.makePolicy(_remote_filename, expiration_sec, MSCEnvironment.get_upload_bucket());
		} catch(UpYunException e){
			e.printStackTrace();
		}
		if (policy == null || policy.equals(""))
		{
			return false;
		}
		
		String signature = UpYunUtils.signature(policy + "&" + MSCEnvironment.get_upload_apikey());
		if (signature == null || signature.equals(""))
		{
			return false;
		} 
		
		try
		{
			_result = Uploader.upload(policy, signature,
					 MSCEnvironment.get_upload_bucket(),  _local_filename);
		} catch(UpYunException e){
			e.printStackTrace();
		}
		
		// Any non-empty reply counts as success. An exception skips the assignment, so _result
		// keeps whatever an earlier attempt stored.
		return (_result != null && !_result.equals(""));
	}
	
	public void do_callback()
	{
		if (_callback != null)
		{
			// Only a null result reports failure, so an empty reply still reaches on_successed.
			if (_result == null)
			{
				_callback.on_failed(_local_filename);
			}else {
				_callback.on_successed(_result);
			}
		}
	}
	
	public void on_failed()
	{
		if (_callback != null)
		{
			_callback.on_failed(_local_filename);
		}
	}
	
	public final MSCUPLoader EasyUpload(int retry, String target_filepath, String target_filename, MSCUPLoaderCallBack callback)
	{
		MSCUPLoader upload = new MSCUPLoader(retry, target_filepath, target_filename, callback);
		if (upload.is_empty())
		{
			return null;
		}
		
		MSCUPLoaderTask task = new MSCUPLoaderTask();
		task.execute(upload);
		
		return upload;
	}
	
	public static class MSCUPLoaderTask extends AsyncTask<Object, Void, MSCUPLoader> {
		@Override
		protected MSCUPLoader doInBackground(Object... arg0) {
			MSCUPLoader upload_object = null;
			if (arg0 == null || arg0.length <= 0)
			{
				return null;
			}
			upload_object = (MSCUPLoader)arg0[0];
			if (upload_object == null)
			{
				return null;
			}
			
			// One first attempt plus up to _retry_total retries, with no pause between them. For
			// example, retry 2 allows at most three uploads.
			if (!upload_object.upload_to_upyun())
			{
				for (int retry_index = 0; retry_index < upload_object._retry_total; ++retry_index)
				{
					if (upload_object.upload_to_upyun())
					{
						break;
					}
				}
			}

            return upload_object;
        }

        @Override
        protected void onPostExecute(MSCUPLoader result) {
            super.onPostExecute(result);
            if (result != null) {
                result.do_callback();
            }
        }
	}

	public static interface MSCUPLoaderCallBack
	{
		void on_successed(String filename);
		void on_failed(String filename);
	}
}
