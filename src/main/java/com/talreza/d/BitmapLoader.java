package com.talreza.d;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.quavevan.ihere.MyApplication;
import com.talreza.d.ImageSizing.SizeCalculator;
import com.talreza.d.ImageSizing.SizeCalculator.ViewSize;
import com.talreza.generalutil.AppInfo;
import com.talreza.generalutil.KeyHasher;
import com.talreza.generalutil.Logger;
import com.talreza.storage.CacheDirs;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Image loader and cache manager. If you initialize the singleton using the init(int poolSize, TaskOrder taskOrder) method, poolSize should be small, otherwise wouldn't be necessary put tasks in a queue, just use executer.execute(runnable). If you wants use default configuration, just use getInstance() and start loading images.
 */
public class BitmapLoader 
{
	
	public static enum TaskOrder { FIFO, LIFO } // First in first out, Last in first out
	private static final TaskOrder DEFAULT_ORDER = TaskOrder.FIFO;
	/**
	 * -1 means no pool size was set through init; the constructor then falls back to a pool of 5
	 * threads with DEFAULT_ORDER.
	 */
	private static int poolSize = -1;
	private static TaskOrder taskOrder = null;
	
	/**
	 * Memory cache
	 */
	private LruCache<String, Bitmap> memoryCache;
	
	/**
	 * Disk cache
	 */
	private DiskLruCache diskCache;
	
	private Handler workerHandler, resultHandler;
	private Thread dispatchThread;
	/**
	 * Starts with no permits, so the first enqueue blocks until the dispatch thread has created
	 * workerHandler and released one permit.
	 */
	private Semaphore readySignal = new Semaphore(0);
	private ExecutorService executor;
	/**
	 * One permit per pool thread: the dispatch thread takes a permit after handing each task to
	 * the executor, and each load task gives one back when it finishes, so the dispatcher stalls
	 * once poolSize tasks are running.
	 */
	private Semaphore poolPermits;
	private LinkedList<Runnable> taskQueue;
	
	private BitmapLoader(int poolSize, TaskOrder taskOrder)
	{
		// A pool size below 1 or a null order replaces both values, so an explicit order is
		// dropped when the size is invalid.
		if(poolSize < 1 || taskOrder == null)
		{
			poolSize = 5;
			taskOrder = DEFAULT_ORDER;
		}
		BitmapLoader.taskOrder = taskOrder;
		
		// The caches must exist before any task runs, because load tasks read memoryCache and
		// diskCache.
		initCache();
		
		if(resultHandler == null)
			resultHandler = new ResultHandler();
		
		taskQueue = new LinkedList<Runnable>();
		executor = Executors.newFixedThreadPool(poolSize);
		startDispatchThread();
		// Created after startDispatchThread, but the dispatcher only acquires permits after a
		// message arrives, and messages are sent only once the singleton is returned.
		poolPermits = new Semaphore(poolSize);
	}
	
	/**
	 * Memory cache and disk cache setup
	 */
	private void initCache()
	{		
		// Example: a 64 MB heap limit gives a memory cache of 8 MB, with entries sized by their
		// bitmap bytes instead of by count.
		final int totalMemoryBytes = (int) Runtime.getRuntime().maxMemory();
		final int cacheSizeBytes = totalMemoryBytes / 8;
		
		memoryCache = new LruCache<String, Bitmap>(cacheSizeBytes)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{ return bitmap.getRowBytes() * bitmap.getHeight(); }
		};
		
		try 
		{	
			// cache directory
			File cacheDir = CacheDirs.imageCacheDir;

			// The disk cache is opened in this directory; if open throws, diskCache stays null and
			// later load tasks will fail on it.
			if(!cacheDir.exists())
				cacheDir.mkdirs(); // create it if not exists
			
			// 20 MB maximum cache size
			diskCache = DiskLruCache.open(cacheDir, AppInfo.versionCode, 1, 20 * 1024 * 1024);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Logger.error(null, e.getMessage());
		}
	}
	
	/**
	 * Initializes the dispatcher thread, which contains a Looper and a Handler for process the tasks.
	 */
	private void startDispatchThread()
	{
		dispatchThread = new Thread(new Runnable() 			
		{			
			@Override
			public void run() 
			{
				Looper.prepare();
				
				// Each message stands for one queued task; whichever one pollTask returns, in the
				// configured order, goes to the executor.
				workerHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{ 
						executor.execute(pollTask());
						
						// Blocking here holds back the rest of the queue, so tasks stay in
						// taskQueue, where LIFO order can still favour the newest requests.
						try
						{ poolPermits.acquire(); }
						catch(InterruptedException e) 
						{ e.printStackTrace(); } 
					}
				};
				
				// The handler must be assigned before this release, because enqueue uses
				// workerHandler as soon as it gets the permit.
				readySignal.release();
				Looper.loop();
			}
		});
		
		dispatchThread.start();
	}
	
	/**
	 * Polls the next task from the queue, according with the TaskOrder set.
	 */
	private synchronized Runnable pollTask()
	{
		// Returns null when the queue is empty; the executor rejects a null task with
		// NullPointerException.
		if(taskOrder == TaskOrder.FIFO)
		{
			if(!taskQueue.isEmpty())
				return taskQueue.removeFirst();
		}
		else if(taskOrder == TaskOrder.LIFO)
		{
			if(!taskQueue.isEmpty())
				return taskQueue.removeLast(); 
		}
			
		return null;
	}
	
	/**
	 * Private static class for lazy loading the instance of the singleton
	 */
	private static class InstanceHolder
	{ private final static BitmapLoader instance = new BitmapLoader(poolSize, taskOrder); }
	
	/**
	 * Gets the singleton of this class, using the default configuration with size of 5 and FIFO tasks order if it was not initialized with init.
	 */
	public static final BitmapLoader getInstance()
	{ return InstanceHolder.instance; }
	
	/**
	 * @param poolSize The size of the pool of threads for execute the load tasks. Use small pool, otherwise wouldn't lose time using this class.
	 * @param taskOrder The order of the load tasks queue.
	 * @return The singleton, or null if poolSize is smaller than 1.
	 */
	public static final BitmapLoader init(int poolSize, TaskOrder taskOrder)
	{
		// A null taskOrder is accepted here; the constructor then falls back to the defaults.
		if(poolSize < 1) return null;
		
		BitmapLoader.poolSize = poolSize;
		BitmapLoader.taskOrder = taskOrder;
		return getInstance();
	}
	
	/**
	 * Puts the task to queue.
	 */
	private synchronized void enqueue(Runnable task)
	{
		taskQueue.add(task);
		
		try
		{ if(workerHandler == null) readySignal.acquire(); }
		catch(InterruptedException e)
		{ e.printStackTrace(); }
		
		// The message only signals that work is waiting; the task itself is taken from taskQueue
		// by the dispatch thread.
		workerHandler.sendEmptyMessage(0x110);
	}
	
	/**
	 * Task result delivery.
	 */
	private void deliver(String url, ImageView view, Bitmap bitmap)
	{
		Message message = Message.obtain();
		LoadRequest request = new LoadRequest();
		
		request.bitmap = bitmap;
		request.url = url;
		request.view = view;
		
		message.obj = request;
		
		// Sent to the handler built on the thread that created the singleton, which is expected to
		// be the UI thread.
		resultHandler.sendMessage(message);
	}
	
	/**
	 * Handles the load requests, deliverin' the result bitmaps to the ImageViews.
	 */
	private static final class ResultHandler extends Handler
	{
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message message)
		{
			LoadRequest request = (LoadRequest)message.obj;
			Bitmap bitmap = request.bitmap;
			ImageView view = request.view;
			String url = request.url;
			
			// The view may have been recycled for another url after the request began; comparing
			// tags drops results for a url the view no longer shows.
			String viewTag = view.getTag().toString();
			if(viewTag.equals(url))
				view.setBackground(new BitmapDrawable(MyApplication.getAppContext().getResources(), bitmap));
		}
	}
	
	/**
	 * A class that wraps the out results of the load requests (basically the bitmap and it's ImageView target).
	 */
	private static class LoadRequest
	{
		Bitmap bitmap;
		ImageView view;
		String url;
	}
	
	/**
	 * Caches the specified bitmap to the memory cache.
	 * @param key The unique key to identify this bitmap.
	 * @param bitmap The bitmap resource to cache.
	 * @return True if the bitmap was put on cache, otherwise, false.
	 */
	private boolean cacheBitmap(String key, Bitmap bitmap)
	{
		// A key that is already cached is left as it is and returns false.
		if(getBitmapFromCache(key) == null)
		{
			memoryCache.put(key, bitmap);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Downloads the image resource found at the specified url, writing it out to the output stream. This method make a call to openConnection of specified url and write the content to the output stream.
	 * @param url The url of the resource to download.
	 * @param output The output stream to write the content to.
	 * @return True if downloaded succefully, otherwise, false.
	 */
	private boolean downloadToStream(String url, OutputStream output)
	{
		HttpURLConnection connection = null;
		BufferedInputStream input = null;
		BufferedOutputStream out = null;
		
		try
		{
			connection = (HttpURLConnection)(new URL(url).openConnection());
			input = new BufferedInputStream(connection.getInputStream(), 8192);
			out = new BufferedOutputStream(output, 8192);
			
			int c;
			// Reads one byte at a time; the 8192-byte buffers keep this from turning into one
			// system call per byte.
			while((c = input.read()) != -1)
				out.write(c);
			
			return true;
		}
		catch(IOException e)
		{ e.printStackTrace(); return false; }
		finally
		{
			// This runs before the streams are closed, and the wrapped output stream is closed
			// along with out.
			if(connection != null)
				connection.disconnect();
			
			try
			{
				if(out != null)
					out.close();
				if(input != null)
					input.close();
			}
			catch(IOException e)
			{ e.printStackTrace(); }
		}
	}
	
	/**
	 * Get the bitmap from defaul LRU cache.
	 * @param key The unique key of the bitmap to get.
	 * @return Null if there is not bitmap with the specified key in cache, otherwise, the cached bitmap.
	 */
	public Bitmap getBitmapFromCache(String key)
	{ return memoryCache.get(key); }
	
	/**
	 * Start the loading task, in other words, puts the image load task on the queue to be executed. The image load task will download the image to the disk storage, after will try get it and then delivery to the UI Thread through the ResultHandler.
	 */
	@SuppressLint("NewApi")
	public void display(String url, ImageView view, int requestedWidth, int requestedHeight)
	{		
		// The tag must be set before any result can arrive, because ResultHandler compares it with
		// the url.
		view.setTag(url);
		
		Bitmap bitmap = getBitmapFromCache(url);
		
		if(bitmap == null)
		{
			Runnable loadTask = createLoadTask(url, view, requestedWidth, requestedHeight);
			
			if(loadTask != null)
				enqueue(loadTask);
		}
		else
		{
			if(view != null)
				view.setBackground(new BitmapDrawable(MyApplication.getAppContext().getResources(), bitmap));
		}
	}
	
	/**
	 * Create the runnable task for download the image to the disk storage and then cache it in the memory, after that, the result bitmap is post to the Handler to be delivered to UI Thread. Local file paths are also supported: if the url is an existing file path, the image is decoded directly from the file system.
	 * @param url Url of the remote image or path of a local file.
	 * @param view The ImageView target of the bitmap load.
	 * @param requestedWidth The width used when the view has no width.
	 * @param requestedHeight The height used when the view has no height.
	 * @return The runnable task instance for execute the task.
	 */
	private Runnable createLoadTask(final String url, final ImageView view, final int requestedWidth, final int requestedHeight)
	{		
		return new Runnable() 
		{						
			@Override
			public void run()
			{		
				Bitmap bitmap = null;
				String key = KeyHasher.hashKey(url);
				DiskLruCache.Snapshot snapshot = null;
								
				try
				{
					snapshot = diskCache.get(key);
					
					if(snapshot == null) // the bitmap is not in the disk cache
					{
						
						// A url that names an existing local file is decoded from disk directly
						// and is never stored in the disk cache.
						File f = new File(url);

						if(f.exists()) // load from the file system
							bitmap = decodeForView(url, view, requestedWidth, requestedHeight);
						else
						{
							// edit returns null when the entry cannot be edited right now; the
							// second get below then usually finds nothing, and the task delivers
							// null.
							DiskLruCache.Editor editor = diskCache.edit(key);
							
							if(editor != null)
							{
								OutputStream output = editor.newOutputStream(0);
								
								if(downloadToStream(url, output))
									editor.commit();
								else
									editor.abort();
							}
							
							snapshot = diskCache.get(key);
						}
					}
					
					// the image is in the disk cache
					if(snapshot != null)
					{
						// This cast assumes the disk cache serves its entries as file streams;
						// getFD lets BitmapFactory read the same file twice, first for bounds and
						// then for pixels.
						FileInputStream inputStream = (FileInputStream)snapshot.getInputStream(0);
						FileDescriptor fd = null;
						
						try
						{
							fd = inputStream.getFD();
							
							if(fd != null)
								bitmap = decodeFdForView(fd, view, requestedWidth, requestedHeight);
						}
						catch(IOException e)
						{ e.printStackTrace(); }
						finally
						{
							// Closing the snapshot also closes inputStream and its descriptor.
							snapshot.close();
						}
					}
				}
				catch(IOException e)
				{ e.printStackTrace(); }

				if(bitmap != null) // after decoded, the bitmap passes to the cache
				{
					// The memory cache is keyed by the raw url, while the disk cache uses the
					// hashed key.
					cacheBitmap(url, bitmap);
				}

				// the bitmap, even if null, is delivered to the ImageView
				// this work will be done by the Handler running with UI Thread
					deliver(url, view, bitmap);

				// Every task that gets this far gives back one permit so the dispatcher can hand
				// out the next task; an unchecked exception earlier in run skips this release.
				poolPermits.release(); // let the permits for the next tasks
			}
		};
	}
	
	private Bitmap decodeForView(String filePathOrUrl, ImageView view, int requestedWidth, int requestedHeight)
	{
		ViewSize vs = SizeCalculator.getViewSize(view, requestedWidth, requestedHeight);		
		return decodeSampledFile(filePathOrUrl, vs.width, vs.height);
	}
	
	private Bitmap decodeFdForView(FileDescriptor fd, ImageView view, int requestedWidth, int requestedHeight)
	{
		ViewSize vs = SizeCalculator.getViewSize(view, requestedWidth, requestedHeight);		
		return decodeSampledFd(fd, null, vs.width, vs.height);
	}
	
	/**
	 * Decoding a bitmap from file, using the file path, scaling the bitmap (if it is bigger than the specified width and height).
	 * @param filePathOrUrl The path of the file to decode the bitmap.
	 * @param requestedWidth The width of the bitmap to return, in screen pixels.
	 * @param requestedHeight The height of the bitmap to return, in screen pixels.
	 * @return The decoded bitmap.
	 */
	public static Bitmap decodeSampledFile(String filePathOrUrl, int requestedWidth, int requestedHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the image dimensions, which calculateInSampleSize needs, without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePathOrUrl, options);
		options.inSampleSize = SizeCalculator.calculateInSampleSize(options, requestedWidth, requestedHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePathOrUrl, options);
	}
	
	/**
	 * Decoding a bitmap from a file descriptor, scaling the bitmap (if it is bigger than the specified width and height).
	 */
	public static Bitmap decodeSampledFd(FileDescriptor fd, Rect rect, int requestedWidth, int requestedHeight)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Same two-pass decode as decodeSampledFile, using the descriptor instead of a path.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, rect, options);
		options.inSampleSize = SizeCalculator.calculateInSampleSize(options, requestedWidth, requestedHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, rect, options);
	}
}
