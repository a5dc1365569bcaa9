/*
 * Wraps Apache HttpClient calls for URL-encoded form POSTs, GETs that return text or a
 * JSON-derived map, and multipart uploads of byte arrays or files that report progress to an
 * Android Handler. The constructor builds one HttpParams holding the timeouts and the redirect
 * setting. Each request method then creates a fresh DefaultHttpClient from those params and stores
 * it in the shared httpClient field, replacing the client of any earlier call. Errors are caught
 * inside each method and never rethrown. Callers see them only as null, an empty string, an empty
 * map or a "success" value of "false", depending on the method.
 */
package com.galvovex.product.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvovex.product.util.LogUtil;

public class HttpUtils {
	/**
	 * Built once by setTimeouts and reused as the configuration of every client that the request
	 * methods create.
	 */
	private HttpParams httpParams = null;
	/**
	 * Holds only the client of the most recent request; each request method assigns a new one
	 * before executing.
	 */
	private HttpClient httpClient = null;
	private String logTag = "HttpUtils";
	/**
	 * Byte length of the multipart body being uploaded, read by the progress listeners to turn
	 * bytes written into a percentage.
	 */
	private long totalSize;

	/**
	 * A negative timeout leaves that setting unset, because setTimeouts applies only values that
	 * are zero or greater.
	 */
	public HttpUtils(int connTimeout, int soTimeout) {
		setTimeouts(connTimeout, soTimeout);
	}

	/**
	 * Uses 5000 ms for both the connect timeout and the socket read timeout.
	 */
	public HttpUtils() {
		this(5000, 5000);
	}

	/**
	 * Sends params as a UTF-8 URL-encoded form body and returns the UTF-8 response text only on
	 * status 200. Any other status or any exception yields null.
	 */
	public String postForm(String url, ArrayList<NameValuePair> params) {
        String strEntity = null;
		try {
			/* Post发送参数到服务器的方法 */
			HttpPost httpRequest = new HttpPost(url);
			// 设置连接超时和响应超时参数
			httpClient = new DefaultHttpClient(httpParams);
			/* 添加请求参数到请求对象 */
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			/* 发送请求并等待响应 */
			HttpResponse httpResponse = httpClient.execute(httpRequest);
            int responseState =  httpResponse.getStatusLine().getStatusCode();
			/* 若状态码为200 ok */
			if (HttpStatus.SC_OK == responseState) {
				strEntity = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			// The exception is not rethrown, so the caller sees only the null result.
			e.getStackTrace();
		} finally {
            // Shutting down the connection manager releases the connections of this one-shot
            // client on every path, including failures.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
		return strEntity;
	}

	/**
	 * Normalises the reply into a string map. A body of true gives {success=true}. A body of
	 * {"id":5} gives {id="5"} with no success key added. A non-200 status or any exception gives
	 * {success=false}.
	 */
	public HashMap<String, String> postFormToMap(String url,
			ArrayList<NameValuePair> params) {
		HashMap<String, String> mapReturn = new HashMap<String, String>();
		try {
			/* Post发送参数到服务器的方法 */
			HttpPost httpRequest = new HttpPost(url);
			// 设置连接超时和响应超时参数
			httpClient = new DefaultHttpClient(httpParams);
			/* 添加请求参数到请求对象 */
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			/* 发送请求并等待响应 */
			HttpResponse httpResponse = httpClient.execute(httpRequest);
            int responseState =  httpResponse.getStatusLine().getStatusCode();
            LogUtil.logInfo("AAA", "AAA-responseState:" + responseState);
			/* 若状态码为200 ok */
			if (HttpStatus.SC_OK == responseState) {
                HttpEntity pEntity = httpResponse.getEntity();
                if(pEntity != null) {
                    String strEntity = EntityUtils.toString(pEntity, HTTP.UTF_8);
                    LogUtil.logInfo("AAA", "AAA-EntityUtils:" + strEntity);
                    // Bare true and false literals are accepted as well as JSON. Any other body
                    // must parse as a JSONObject, otherwise the catch below returns success=false.
                    if (strEntity.equals("true")) {
                        mapReturn.put("success", "true");
                    } else if (strEntity.equals("false")) {
                        mapReturn.put("success", "false");
                    } else {// Json格式
                        JSONObject oJsonObj = new JSONObject(strEntity);
                        Iterator<?> oIter = oJsonObj.keys();
                        while (oIter.hasNext()) {
                            String key = oIter.next().toString();
                            // Values are flattened with toString, so nested objects and arrays are
                            // stored as their JSON text.
                            String value = oJsonObj.get(key).toString();
                            mapReturn.put(key, value);
                        }
                    }
                } else {
                    // A 200 reply with no entity counts as success.
                    mapReturn.put("success", "true");
                }
			} else {
                mapReturn.put("success", "false");
			}
		} catch (Exception e) {
			e.getStackTrace();
            mapReturn.put("success", "false");
		} finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
		return mapReturn;
	}

	/**
	 * Returns the response body on status 200 and the empty string on any other status, on a
	 * missing entity or on an exception.
	 */
	public String getText(String url) {
		String strEntity = "";
		if ("" == url && null == url) {
            return strEntity;
		}
		try {
			HttpGet httpRequest = new HttpGet(url);
			httpRequest.addHeader("Content-Type", "text/html;charset=UTF-8");
			httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			/* 若状态码为200 ok */
            if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                HttpEntity pEntity = httpResponse.getEntity();
                if (null != pEntity) {
                    /* 取出响应字符串 */
                    strEntity = EntityUtils.toString(pEntity, "utf-8");
                    if ("" == strEntity && null == strEntity) {
                        return strEntity;
                    } else {
                        return strEntity;
                    }
                }
            } else {
                return strEntity;
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }
		return strEntity;
	}

	/**
	 * Builds the query from the arguments. For example root "r/", split "up", photoMan "u1",
	 * siteId "9", fileType "img" and userId "7" give
	 * "r/up?uniqid=u1&siteId=9&fileType=img&userId=7".
	 */
	public HashMap<String, Object> uploadBytes(String fileType,
			final Handler handler, String httpRootPath, String splitPath,
			String photoMan, String siteId, ArrayList<byte[]> photoDataList,
			ArrayList<String> fileName, String userId) {
		HashMap<String, Object> mapImages = new HashMap<String, Object>();
		// An empty splitPath returns null instead of a map, so callers must check for null.
		if ("".equals(splitPath)) {
			return null;
		}
		HttpPost httpPost;
		String httpUrl = httpRootPath + splitPath;
		if (!"".equals(photoMan)) {
			httpUrl += "?uniqid=" + photoMan;
			if (siteId != null)
				httpUrl += "&siteId=" + siteId;
		} else {
			if (siteId != null)
				httpUrl += "?siteId=" + siteId;
		}
		// Picks '?' when no query string exists yet, so fileType always lands in a valid position.
		httpUrl += (httpUrl.indexOf('?') < 0 ? "?" : "&") + "fileType=" + fileType;
		// Only the empty string is skipped here, so a null userId is appended as the text "null".
		if (!"".equals(userId)) {
			httpUrl += "&userId=" + userId;
		}
		try {
			LogUtil.logInfo("AAA", "httpUrl-pictrue:" + httpUrl);
			httpPost = new HttpPost(httpUrl);
			httpClient = new DefaultHttpClient(httpParams);
			// The listener reads totalSize each time it fires, so it sees the length that is set
			// after all parts have been added.
			totalSize = 0;
			ProgressMultipartEntity oMultipartEntity = new ProgressMultipartEntity(
					new ProgressMultipartEntity.ProgressListener() {
						@Override
						public void onProgress(long num) {
							Message oMsg = new Message();
							// Message code 1 marks upload progress; the percentage travels under
							// the key "uploadProgress".
							oMsg.what = 1;
							Bundle oBun = new Bundle();
							// For example, 500 of 1000 bytes gives 50 - 1 = 49, and 1000 of 1000
							// gives 99. At 0 bytes, abs turns -1 into 1.
							int value = Math.abs((int) ((float) num / totalSize * 100.0F) - 1);
							oBun.putInt("uploadProgress", value);
							oMsg.setData(oBun);
							if (handler != null) {
								handler.sendMessage(oMsg);
							}
						}
					});
			// fileName is read in parallel by index for both the part name and the file name. A
			// shorter fileName list throws inside the try, which yields success=false.
			for (int i = 0; i < photoDataList.size(); i++) {
                ByteArrayBody oByteArrayBody = new ByteArrayBody(photoDataList.get(i), fileName.get(i));
                oMultipartEntity.addPart(fileName.get(i), oByteArrayBody);
			}
			totalSize = oMultipartEntity.getContentLength();
			LogUtil.logInfo("totalSize", "AAA-totalSize:" + totalSize);
			httpPost.setEntity(oMultipartEntity);
			HttpResponse oHttpResponse = httpClient.execute(httpPost);
			if (oHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                /* 取出响应字符串 */
                HttpEntity entity = oHttpResponse.getEntity();
                if(entity != null) {
                    String strEntity = EntityUtils.toString(entity, HTTP.UTF_8);
                    LogUtil.logInfo("AAA", "AAA-strEntity:" + strEntity);
                    // Values keep their JSON types, such as JSONArray or Boolean. A bare true or
                    // false body fails to parse here and lands in the catch.
                    JSONObject oJsonObj = new JSONObject(strEntity); // 转换成json格式
                    Iterator<?> oIter = oJsonObj.keys();
                    while (oIter.hasNext()) {
                        String key = oIter.next().toString();
                        Object value = oJsonObj.get(key);
                        mapImages.put(key, value);
                    }
                } else {
                    mapImages.put("success", "true");
                }
				
			} else {
                mapImages.put("success", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
            mapImages.put("success", "false");
		}
		return mapImages;
	}

	/**
	 * Follows the same URL rules as uploadBytes but without userId, and streams files from the
	 * paths in pathList. It returns one string map per element of the reply's "fileList", or null
	 * on failure.
	 */
	public ArrayList<HashMap<String, String>> uploadVideoFiles(
			String fileType, final Handler handler, String httpRootPath,
			String splitPath, String photoMan, String siteId,
			ArrayList<String> pathList, ArrayList<String> fileName) {

		ArrayList<HashMap<String, String>> oListReturn = new ArrayList<HashMap<String, String>>();
		HashMap<String, Object> mapImages = new HashMap<String, Object>();
		if ("".equals(splitPath)) {
			return null;
		}
		HttpPost httpPost;
		String httpUrl = httpRootPath + splitPath;
		if (!"".equals(photoMan)) {
			httpUrl += "?uniqid=" + photoMan;
			if (siteId != null)
				httpUrl += "&siteId=" + siteId;
		} else {
			if (siteId != null)
				httpUrl += "?siteId=" + siteId;
		}
		httpUrl += (httpUrl.indexOf('?') < 0 ? "?" : "&") + "fileType=" + fileType;
		try {
			LogUtil.logInfo("AAA", "httpUrl-1-video:" + httpUrl);
			httpPost = new HttpPost(httpUrl);
			httpClient = new DefaultHttpClient(httpParams);
			totalSize = 0;
			ProgressMultipartEntity oMultipartEntity = new ProgressMultipartEntity(
					new ProgressMultipartEntity.ProgressListener() {
						@Override
						public void onProgress(long num) {
							Message oMsg = new Message();
							oMsg.what = 1;
							Bundle oBun = new Bundle();
							oBun.putInt("uploadProgress",
									(int) ((float) num / totalSize * 100.0F));
							oMsg.setData(oBun);
							handler.sendMessage(oMsg);
						}
					});
			for (int i = 0; i < pathList.size(); i++) {
				// FileBody reads the file from disk when the entity is written, so each path must
				// exist at send time.
				FileBody oFileBody = new FileBody(new File(pathList.get(i)), fileName.get(i));
				oMultipartEntity.addPart(fileName.get(i), oFileBody);
			}
			totalSize = oMultipartEntity.getContentLength();
			LogUtil.logInfo("totalSize", "AAA-totalSize:" + totalSize);
			httpPost.setEntity(oMultipartEntity);
			HttpResponse oHttpResponse = httpClient.execute(httpPost);

			/* 若状态码为200 ok */
			if (oHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                /* 取出响应字符串 */
                HttpEntity entity = oHttpResponse.getEntity();
                if(entity != null) {
                    String strEntity = EntityUtils.toString(entity, HTTP.UTF_8);
                    LogUtil.logInfo("AAA", "AAA-strEntity:" + strEntity);
                    JSONObject oJsonObj = new JSONObject(strEntity); // 转换成json格式
                    Iterator<?> oIter = oJsonObj.keys();
                    while (oIter.hasNext()) {
                        String key = oIter.next().toString();
                        Object value = oJsonObj.get(key);
                        mapImages.put(key, value);
                    }
                } else {
                    mapImages.put("success", "true");
                }

			} else {
                mapImages.put("success", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
            mapImages.put("success", "false");
		}
		// A list is built only when the reply carries a success value whose text is "true". A
		// missing success key, a failure or an exception all return null.
		if (mapImages.containsKey("success") && "true".equals(mapImages.get("success").toString())) {
			JSONArray oJsonArray = (JSONArray) mapImages.get("fileList");
			// A missing fileList gives an empty list rather than null.
			int length = oJsonArray == null ? 0 : oJsonArray.length();
			for (int i = 0; i < length; i++) {
				HashMap<String, String> oMap = new HashMap<String, String>();
				try {
					JSONObject oJsonObj = new JSONObject(
							oJsonArray.get(i).toString());
					Iterator<?> oIter = oJsonObj.keys();
					while (oIter.hasNext()) {
						String key = oIter.next().toString();
						String value = oJsonObj.optString(key, "").toString();
						LogUtil.logInfo(logTag, "postBLOthers===key===" + key
								+ ",value===" + value);
						oMap.put(key, value);
					}
					oListReturn.add(oMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			oListReturn = null;
		}
		return oListReturn;
	}

	/**
	 * Performs a GET and copies the top-level keys of the JSON reply with their raw JSON values. A
	 * non-200 status, a missing entity, a parse error or an exception all give an empty map,
	 * indistinguishable from an empty JSON object.
	 */
	public Map<String, Object> getJsonMap(String url) {
		Map<String, Object> oMap = new HashMap<String, Object>();
		if ("" == url && null == url) {
			oMap.clear();
		} else {
			try {
				HttpGet oHttpGet = new HttpGet(url);
				httpClient = new DefaultHttpClient(httpParams);
				HttpResponse oHttpResponse = httpClient.execute(oHttpGet);
				/* 若状态码为200 ok */
				if (oHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					if (null != oHttpResponse.getEntity()) {
						/* 取出响应字符串 */
						String strEntity = EntityUtils.toString(oHttpResponse.getEntity(), HTTP.UTF_8);
						if ("" == strEntity && null == strEntity) {
							oMap.clear();
						} else {
							JSONObject oJsonObj = new JSONObject(strEntity);
							LogUtil.logInfo(logTag, "get请求oJsonObj===" + oJsonObj);
							Iterator<?> oIter = oJsonObj.keys();
							while (oIter.hasNext()) {
								String key = oIter.next().toString();
								Object value = oJsonObj.get(key);
								oMap.put(key, value);
							}
						}
					} else {
						oMap.clear();
					}
				} else {
					oMap.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
				oMap.clear();
			} finally {
                if(httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
		}
		return oMap;
	}

	/**
	 * 设置连接超时时间和响应超时时间参数
	 */
	private void setTimeouts(int connectTimeout, int soTimeout) {
		// Each call starts from fresh params. A timeout of 0 means wait indefinitely under
		// HttpClient's rules.
		httpParams = new BasicHttpParams();
		if (connectTimeout >= 0) {
			HttpConnectionParams.setConnectionTimeout(httpParams,
					connectTimeout);
		}
		if (soTimeout >= 0) {
			HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		}
		// Redirects are followed automatically by every client built from these params.
		HttpClientParams.setRedirecting(httpParams, true);
	}
}
