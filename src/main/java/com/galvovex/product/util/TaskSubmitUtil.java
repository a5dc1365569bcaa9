/*
 * Reports user actions to a server as named events and shows a toast for each reward the server
 * returns. submitTask picks a user id, with the logged-in account first, and maps the TaskType to
 * a Chinese event name. It then builds three form fields and passes them to postEvent, which runs
 * a SubmitTask in the background. The task posts the form, turns the JSON "result" array into a
 * list of string maps, and then toasts each entry that carries a real score. The instance fields
 * context and resultCode are shared with the inner task, and the static apiClient is shared by
 * every instance.
 */
package com.galvovex.product.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.download.HttpUtils;
import com.galvovex.product.memberCenter.beans.Account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each submitTask call stores its context on this instance, so one instance used from several
 * screens toasts through whichever context was passed last.
 */
public class TaskSubmitUtil {
	/**
	 * Static, so one HttpUtils serves all instances; it is created on the first doInBackground and
	 * then reused.
	 */
	private static HttpUtils apiClient;
	/**
	 * Written by submitTask and read later in onPostExecute on the UI thread.
	 */
	private Context context;
	 //接口返回的结果
    private String resultCode = "";

	public static enum TaskType {                                            
		/**
		 * Every constant has a case in getEventName, which supplies the event name sent to the
		 * server.
		 */
		APP_START,BROWSE_NEWS_TIME,BROWSE_NEWS_CONTENT ,COMMETN ,SHARE ,QUICK ,REGIST,EPAPER                                      	
	}
	
	public TaskSubmitUtil() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LogUtil.logInfo("TaskSubmitUtil", "Handler===reCode===" + resultCode);
				if(msg!=null){
					String code = "";
					ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) msg.obj;
					if (data != null && data.size() > 0) {
						int length = data.size();
						for(int i = 0;i <length;i++){
							HashMap<String, String> map = data.get(i);
							if(map != null && map.size() > 0){
								code = map.get("score");
								String srname = map.get("srname");
								LogUtil.logInfo("TaskSubmitUtil", "code===" + code + ",srname===" + srname);
								if(!StringUtils.isBlank(code) && !code.equals("null") && !code.equals("-1")){
									Toast.makeText(context,srname+"成功!"+"奖励" + code+"积分", Toast.LENGTH_SHORT).show();
								}
							}

						}
					}
				}
			}
		};
	}
	/*
	 * 参数说明：
	 * 		Context context:context实例
	 *  	TaskSubmitUtil.TaskType taskType:枚举任务类型
	 */
	public void submitTask(Context context, TaskType taskType) {
		// A null user id means the event is sent only when an account is logged in; otherwise the
		// overload below returns early.
		submitTask(context, taskType, null);		
	}
	
	/*
	 * 参数说明：
	 * 		Context context:		context实例
	 * 		TaskType taskType:		枚举任务类型
	 * 		String UserId:		用户id(用户未登录可传 null或“ ”，但任务转化将无法进行)
	 */
	public void submitTask(Context context, TaskType taskType, String UserId) {
		
		LogUtil.logInfo("TaskSubmitUtil", "submitTask:" + taskType.name());
		this.context = context;
		// The application object must be a ReaderApplication, or this cast throws
		// ClassCastException.
		ReaderApplication app = (ReaderApplication) context.getApplicationContext();
		Account member = app.getAccount();
		String userId;
		// A logged-in account takes precedence; the UserId argument is used only when
		// getAccount returns null.
		if(member != null) //用户登录
			userId = member.getMember().getUserid();
		else	
			userId = UserId;
		
		// When neither the account nor the argument gives a non-blank id, nothing is sent and no
		// task starts.
		if (StringUtils.isBlank(userId)) {
			LogUtil.logInfo("TaskSubmitUtil", "submitTask: UserId is empty, NOT login" );
			return;
		} 
		
		String taskName = getEventName(taskType);
		
		try {
			URLEncoder.encode("示例应用","utf-8");// 编码 UTF-8
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The path is appended directly to serverUrl, so serverUrl has to supply any separating
		// slash.
		String url = app.serverUrl + "amuc/api/event/event1";

		// Form fields are source (a fixed label), eType (the event name) and member (the resolved
		// user id).
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("source", "示例新闻"));
		params.add(new BasicNameValuePair("eType", taskName));
		params.add(new BasicNameValuePair("member", userId));

		postEvent(url, params);
	}

	private String getEventName(TaskType taskType) {
		String taskName = null;
		
		DateUtil.formatDate(new Date().getTime(), "yyyy/MM/dd HH:mm:ss");

		// All eight constants are handled, so any non-null taskType gives a non-null name.
		switch(taskType){		
		case APP_START: // ='启动'
			taskName = "启动";
			break;
		case BROWSE_NEWS_TIME:// ='使用'
			taskName = "使用";
			break;
		case BROWSE_NEWS_CONTENT:// ='点击新闻'
			taskName = "点击新闻";
			break;
		case COMMETN:// ='提交评论'
			taskName = "提交评论";
			break;
		case QUICK://='定制'
			taskName = "定制";
			break;
		case SHARE:// ='分享成功'
			taskName = "分享成功";
			break;
		case REGIST://=安装注册
			taskName = "安装注册";
			break;
		case EPAPER://=点开数字报按钮
			taskName = "点开数字报按钮";
			break;
		}

		return taskName;
	}
	
	
	@SuppressLint("NewApi")
	private void postEvent(String url, ArrayList<NameValuePair> params) { 
		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> task = new SubmitTask(params,url);
		// Up to API 12, execute() is used; from API 13, tasks go to the thread pool, so several
		// submissions can run at once and share resultCode and apiClient.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) // Android 3.1 及以下版本
			task.execute();
		else // Android 3.2 及以上版本
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    /**
     * 异步操作
     */
    class SubmitTask extends AsyncTask<Void,Void,ArrayList<HashMap<String,String>>>{

        //提交的参数
        private ArrayList<NameValuePair> params;
        /**
         * SubmitTask is an inner class, so it reads the outer context and writes the outer
         * resultCode.
         */
        private String url;
        //构造函数
        SubmitTask(ArrayList<NameValuePair> params,String url){
            this.params = params;
            this.url = url;
        }

        /**
         * 后台运行
         */
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
            //初始化http操作实例
            if(null == apiClient){
                apiClient = new HttpUtils();
            }
            //请求参数
            LogUtil.logInfo("TaskSubmitUtil", "TaskSubmitTask===SubmitData===" + url + ", para -" +params.toString());
            //发送请求
            resultCode = apiClient.postForm(url, params);
            //返回请求结果
            LogUtil.logInfo("TaskSubmitUtil", "TaskSubmitTask===resultCode===" + resultCode);
            //处理json请求数据

            ArrayList<HashMap<String, String>> contentResult = new ArrayList<HashMap<String,String>>();
            try {
                // A blank body or the literal text "null" skips parsing, and an empty list is
                // returned.
                if(!StringUtils.isBlank(resultCode) && !resultCode.equals("null")){
                    JSONObject jsonObject = new JSONObject(resultCode);
                    HashMap<String,String> map = new HashMap<String, String>();
                    // The top-level object is flattened to strings, so a nested array becomes its
                    // JSON text and has to be parsed again below.
                    for(Iterator iterator = jsonObject.keys(); iterator.hasNext(); ){
                        String key = iterator.next().toString();
                        map.put(key, jsonObject.get(key).toString());
                    }
                    if(map.size() > 0){
                        String str = map.get("result");
                        if(str != null){
                            // Example: {"result":[{"score":"5","srname":"分享"}]} gives one map with
                            // score "5" and srname "分享".
                            JSONArray array = new JSONArray(str);
                            if(array.length() > 0){
                                for(int i = 0,len = array.length(); i< len; i++){
                                    JSONObject pJsonObject =new JSONObject(array.get(i).toString());
                                    HashMap<String, String> map2 = new HashMap<String, String>();
                                    for (Iterator iterator2 = pJsonObject.keys(); iterator2.hasNext();) {
                                        String key2 = iterator2.next().toString();
                                        map2.put(key2, pJsonObject.get(key2).toString());
                                    }
                                    // Objects with no keys are dropped, so each map in the list
                                    // has at least one entry.
                                    if(map2.size() > 0){
                                        contentResult.add(map2);
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (JSONException e){
                // Maps parsed before a malformed element stay in the list and are still returned.
                e.printStackTrace();
            }
            // Always a list and never null, though it may be empty.
            return contentResult;
        }

        /**
         * 后台运行完成
         */
        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> data) {
            // Runs on the UI thread, so Toast can be called here directly.
            if (data != null && data.size() > 0) {
                int length = data.size();
                for(int i = 0;i <length;i++){
                    HashMap<String, String> map = data.get(i);
                    if(map != null && map.size() > 0){
                        String code = map.get("score");
                        String srname = map.get("srname");
                        LogUtil.logInfo("TaskSubmitUtil", "code===" + code + ",srname===" + srname);
                        // Only a non-blank score other than "null" or "-1" gives a toast; for
                        // example, score "10" shows srname followed by "成功!奖励10积分".
                        if(!StringUtils.isBlank(code) && !code.equals("null") && !code.equals("-1")){
                            Toast.makeText(context,srname+"成功!"+"奖励" + code+"积分", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        }
    }
}
