/*
 * Loads, caches and syncs a news reader's column lists, article lists, favourites and column
 * details, and sends reports, praise and uploads to the server. Each fetch method builds a query
 * URL and hands it to the shared downloader, which stores the response under a cache key and
 * directory; a matching load method later rebuilds the same key and directory to read and parse
 * that file. syncColumns merges the cached server columns with the user's stored chosen and
 * unchosen lists and writes both back. The upload path scales images to JPEG, posts them, then
 * posts the report form with the returned file URLs.
 */
package com.galvovex.product.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.bean.NewsColumnAttBean;
import com.galvovex.product.provider.NewsColumnDb;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderHelper {
	/**
	 * Shared by every fetch method and by the text-download helpers.
	 */
	private static ArticleDownloader loader = new ArticleDownloader();
	/**
	 * Builds the key under which a column list is cached; for example ("getColumns", 3, 0) gives
	 * "getColumns_siteId_3_parentColumnId_0". fetchColumns and loadColumnsFromCache must pass the
	 * same values to reach the same file.
	 */
	public static String columnsCacheKey(String prefix, int siteId,
			int parentColumnId) {
		StringBuffer cacheKey = new StringBuffer();
		cacheKey.append(prefix);
		cacheKey.append("_siteId_");
		cacheKey.append(siteId);
		cacheKey.append("_parentColumnId_");
		cacheKey.append(parentColumnId);
		return cacheKey.toString();
	}

	/**
	 * Builds the article cache key, with the application site id appended directly after count and
	 * no separator; for example columnId 5, lastFileId 0, count 20 and siteId 1 give
	 * "getArticles_columnId_5_lastFileId_0_count_201".
	 */
	public static String articlesCacheKey(String prefix, int columnId,
			int lastFileId, int count) {
		StringBuffer cacheKey = new StringBuffer();
		cacheKey.append(prefix);
		cacheKey.append("_columnId_");
		cacheKey.append(columnId);
		cacheKey.append("_lastFileId_");
		cacheKey.append(lastFileId);
		cacheKey.append("_count_");
		cacheKey.append(count);
		cacheKey.append(ReaderApplication.siteId);
		return cacheKey.toString();
	}

	/**
	 * Reads the cached getColumns response, a JSON object with "version" and a "columns" array,
	 * and turns each entry into a Column. If no file exists or the array is empty, an empty list
	 * is returned and nothing is saved. If parsing fails partway, the exception is caught and the
	 * columns built so far are returned.
	 */
	public static ArrayList<Column> loadColumnsFromCache(Context context,
			int columnType, int userId) {
		ArrayList<Column> tempColumns = new ArrayList<Column>();
		JSONArray columnArray = new JSONArray();
		long version = 0;
		int columnsLength = 0;
		// columnType is passed in the siteId slot of the key, so this reads the file written by
		// fetchColumns only when that method's siteId equals this columnType for the same userId.
		String cacheKey = columnsCacheKey("getColumns", columnType, userId);
		File file = ColumnFileCache.getFile(context, "FounderReader" + File.separator
				+ userId, cacheKey, ColumnFileCache.getDefaultType());
		InputStream in = null;
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				String strColumns = ColumnFileCache.readStreamAsString(in);
				System.out.println("getColumnsByAttId：strColumns===" + strColumns);
				LogUtil.logInfo("ReaderHelper", "getColumnsByAttId：strColumns==="+strColumns);
				if (strColumns != null) {
					JSONObject jsonColumns = new JSONObject(strColumns);
					version = jsonColumns.getLong("version");
					columnArray = (JSONArray) jsonColumns.get("columns");
					LogUtil.logInfo("ReaderHelper", "getColumnsByAttId===columnArray==="+columnArray);
				}

				if (columnArray != null) {
					columnsLength = columnArray.length();
				}
			}
			if (columnsLength != 0) {
				tempColumns = new ArrayList<Column>();
				for (int i = 0; i < columnsLength; i++) {
					JSONObject objColumn = (JSONObject) columnArray.get(i);
					Column colObj = new Column();
					// columnId, columnName and topCount are read with getInt or getString, which
					// throw if the key is missing; the other fields fall back to the defaults
					// given.
					colObj.setColumnId(objColumn.getInt("columnId"));
					colObj.setColumnName(objColumn.getString("columnName"));
					colObj.setPhoneIcon(objColumn.optString("phoneIcon", ""));
					colObj.setPadIcon(objColumn.optString("padIcon", ""));
					colObj.setLinkUrl(objColumn.optString("linkUrl", ""));
					colObj.setColumnTopNum(objColumn.getInt("topCount"));
					colObj.setColumnType(objColumn.optString("columnType", "0"));
					colObj.setColumnStyle(objColumn.optString("columnStyle", "0"));
					colObj.setColumnValue(objColumn.optString("columnvalue", ""));
					// The Column's show flag is filled from the "noShowcolumn" key; syncColumns
					// later sorts on this flag.
					colObj.setShowcolumn(objColumn.optBoolean("noShowcolumn", false));
					colObj.setForbidden(objColumn.optBoolean("isForbidden", false));
					colObj.setDescription(objColumn.optString("description", ""));
					colObj.setFullNodeName(objColumn.optString("fullNodeName", ""));
					
					tempColumns.add(colObj);
				}
				// Only a fully parsed list reaches this point: it records the cached version in
				// the column-attribute table, storing userId as the attribute type and columnType
				// as the site id.
				NewsColumnAttBean newsColumnAttBean = new NewsColumnAttBean();
				newsColumnAttBean.setNewsColumnAttType(userId);
				newsColumnAttBean.setNewsColumnAttVersion(version);
				newsColumnAttBean.setNewsSiteId(columnType);
				saveColumnAtt(context, newsColumnAttBean, version);
			}
		} catch (Exception e) {
			// Any JSON or I/O error ends up here; the stream is still closed in the finally block.
			e.printStackTrace();
			e.getMessage();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return tempColumns;
	}

	/**
	 * Returns the user's stored chosen columns from userId/CustomColumn/chosenColumn, the file
	 * syncColumns writes. If the file is missing, the list is empty; otherwise it is whatever
	 * JsonUtil.parseColumns returns.
	 */
	public static ArrayList<Column> loadChosenColumns(Context context, int userId) {

		ArrayList<Column> tempColumns = new ArrayList<Column>();

		File file = ColumnFileCache.getFile(context, userId + File.separator + "CustomColumn",
				"chosenColumn", ColumnFileCache.customStorageType);
		LogUtil.logInfo("ReaderHelper", "自定义栏目文件是否存在=="+file.exists());
		if (file.exists()) {
			String strUpColumns = ColumnFileCache.readFile(file);
			LogUtil.logInfo("ReaderHelper", "读取自定义栏目文件中的数据=="+strUpColumns);
			if (strUpColumns != null) {
				tempColumns = JsonUtil.parseColumns(strUpColumns);
				if (tempColumns != null && tempColumns.size() > 0) {
					for (int i = 0; i < tempColumns.size(); i++) {
						LogUtil.logInfo("ReaderHelper", "读取自定义栏目文件,"+i+"=="+tempColumns.get(i).toString());
					}
				}
			}
		}

		return tempColumns;
	}

	/**
	 * Same as loadChosenColumns, but reads the unChosenColumn file that syncColumns writes next to
	 * it.
	 */
	public static ArrayList<Column> loadUnchosenColumns(Context context, int userId) {

		ArrayList<Column> tempColumns = new ArrayList<Column>();

		File file = ColumnFileCache.getFile(context, userId + File.separator + "CustomColumn",
				"unChosenColumn", ColumnFileCache.customStorageType);
		LogUtil.logInfo("ReaderHelper", "自定义栏目文件是否存在=="+file.exists());
		if (file.exists()) {
			String strUpColumns = ColumnFileCache.readFile(file);
			LogUtil.logInfo("ReaderHelper", "读取自定义栏目中没有选择的数据=="+strUpColumns);
			if (strUpColumns != null) {
				tempColumns = JsonUtil.parseColumns(strUpColumns);
				if (tempColumns != null && tempColumns.size() > 0) {
					for (int i = 0; i < tempColumns.size(); i++) {
						LogUtil.logInfo("ReaderHelper", "读取自定义栏目中没有选择的数据,"+i+"=="+tempColumns.get(i).toString());
					}
				}
			}
		}

		return tempColumns;
	}

	/**
	 * Merges the cached server columns (am_all) with the stored chosen and unchosen lists, writes
	 * both lists back to the CustomColumn files and returns the chosen list. The unchosen list
	 * carries a placeholder column with id -1 at index 0; the loops that start at 1 exist to skip
	 * it.
	 */
	public static ArrayList<Column> syncColumns(Context context, int columnType, int userId) {
		ArrayList<Column> resultColumns = new ArrayList<Column>();

		ArrayList<Column> matchedColumns = new ArrayList<Column>();

		ArrayList<Column> tempColumns = new ArrayList<Column>();
		ArrayList<Column> am_chosen = loadChosenColumns(context, userId);
		ArrayList<Column> am_unChosen = loadUnchosenColumns(context, userId);
		ArrayList<Column> am_all = loadColumnsFromCache(context, columnType, userId);

		ArrayList<Column> m_chosenTemp = new ArrayList<Column>();
		ArrayList<Column> m_unChosenTemp = new ArrayList<Column>();
		// placeholder column kept at the head of the shown list
		Column c = new Column();
		c.setColumnId(-1);
		c.setColumnName("测试");
		c.setShowcolumn(true);
		m_chosenTemp.add(0, c);
		// Columns flagged by isShowcolumn go after the placeholder in m_chosenTemp; all others go
		// to m_unChosenTemp.
		for (int i = 0; i < am_all.size(); i++) {
			if (am_all.get(i).isShowcolumn()) {
				m_chosenTemp.add(am_all.get(i));
			} else {
				m_unChosenTemp.add(am_all.get(i));
			}
		}
		// nothing stored yet: seed both lists from the cached server columns
		if (m_chosenTemp.size() > 0
				&& (am_unChosen == null || am_unChosen.size() <= 0)) {
			// m_chosenTemp always holds at least the placeholder, so this branch runs exactly when
			// no unchosen list is stored. The flagged list with its placeholder becomes
			// am_unChosen and the rest becomes am_chosen, which also means am_unChosen is never
			// null after this point.
			am_unChosen = m_chosenTemp;
			am_chosen = m_unChosenTemp;
		}


		// Unchosen entries come first, so index 0 of tempColumns is the unchosen placeholder,
		// which the comparisons below skip.
		if (am_unChosen != null) {
			tempColumns.addAll(am_unChosen);
		}
		if (am_chosen != null) {
			tempColumns.addAll(am_chosen);
		}

		if (am_all != null && am_all.size() > 0) {
			if (tempColumns.size() > 0) {
				// The minus one discounts the placeholder. Example: am_all has 5 columns, the
				// stored lists hold placeholder+A+B and C, so tempColumns has 4 and 5 != 3; this
				// branch then runs and treats the server list as changed.
				if (am_all.size() != tempColumns.size() - 1) {
					LogUtil.logInfo("AAA", "AAAA-0");
					if (am_unChosen != null && am_unChosen.size() > 0) {
						// Starting at 1 skips the placeholder; every server column whose id is in
						// the unchosen list is collected so it can be dropped from the chosen
						// result.
						for (int i = 1; i < am_unChosen.size(); i++) {
							for (int j = 0; j < am_all.size(); j++) {
								if (am_unChosen.get(i).getColumnId() == am_all
										.get(j).getColumnId()) {
									matchedColumns.add(am_all.get(j));
								}
							}
						}
					}
					// Removes the matched Column objects from am_all, so with the example above
					// am_chosen becomes C, D and E.
					for (Column tempCol : matchedColumns) {
						am_all.remove(tempCol);
					}
					am_chosen = am_all;
				} else {
					LogUtil.logInfo("AAA", "AAAA-1");
					// Counts server columns that have an entry in the stored lists with the same
					// name, type and top count; each server column counts at most once because of
					// the break.
					int changeCount = 0;
					for (int i = 0; i < am_all.size(); i++) {
						LogUtil.logInfo("AAA", "AAAA-1.0");
						for (int j = 1; j < tempColumns.size(); j++) {
							LogUtil.logInfo("ReaderHelper", "sColumnName==="
									+ am_all.get(i).getColumnName()
									+ ",tColumnName==="
									+ tempColumns.get(j).getColumnName());
							if (am_all.get(i).getColumnName()
									.equals(tempColumns.get(j).getColumnName())
									&& am_all.get(i).getColumnType() == tempColumns
											.get(j).getColumnType()
									&& am_all.get(i).getColumnTopNum() == tempColumns
											.get(j).getColumnTopNum()) {
								changeCount++;
								break;
							}
						}
					}
					LogUtil.logInfo("AAA", "AAAA-1.1:" + changeCount);
					LogUtil.logInfo("AAA", "AAAA-1.2:" + am_all.size());
					// Only when every server column is matched are the stored lists kept, and then
					// each stored entry with the same id takes the server's current name and type.
					if (changeCount == am_all.size()) {
						LogUtil.logInfo("AAA", "AAAA-1.4");
						for (int i = 0; i < am_chosen.size(); i++) {
							for (int j = 0; j < am_all.size(); j++) {
								if (am_all.get(j).getColumnId() == am_chosen
										.get(i).getColumnId()) {
									am_chosen.get(i).setColumnName(
											am_all.get(j).getColumnName());
									am_chosen.get(i).setColumnType(
											am_all.get(j).getColumnType());
									break;
								}
							}
						}
						// Starts at 1 so the placeholder keeps its own name.
						for (int i = 1; i < am_unChosen.size(); i++) {
							for (int j = 0; j < am_all.size(); j++) {
								if (am_all.get(j).getColumnId() == am_unChosen
										.get(i).getColumnId()) {
									am_unChosen.get(i).setColumnName(
											am_all.get(j).getColumnName());
									am_unChosen.get(i).setColumnType(
											am_all.get(j).getColumnType());
									break;
								}
							}
						}
					} else {
						// At least one server column has no match by name, type and top count, so
						// the chosen list is rebuilt from the server list and the unchosen list is
						// kept as is.
						LogUtil.logInfo("AAA", "AAAA-1.3");
						am_chosen = am_all;
					}
				}
			} else {
				// Both stored lists are empty, so the server list is used as the chosen list.
				am_chosen = am_all;
			}
		}


		// Both lists are persisted on every call, so the next call reads the merged state rather
		// than the original files.
		String strUpColumns = JsonUtil.columnsToJson(am_chosen);
		LogUtil.logInfo("ReaderHelper", "above==="+strUpColumns);
		ColumnFileCache.writeFile(context, userId	+ File.separator + "CustomColumn",
				"chosenColumn", strUpColumns.getBytes(),
				ColumnFileCache.customStorageType);

		String strDownColumns = JsonUtil.columnsToJson(am_unChosen);
		LogUtil.logInfo("ReaderHelper", "under==="+strDownColumns);
		ColumnFileCache.writeFile(context, userId	+ File.separator + "CustomColumn",
				"unChosenColumn", strDownColumns.getBytes(),
				ColumnFileCache.customStorageType);

		resultColumns = am_chosen;

		for (int i = 0; i < resultColumns.size(); i++) {
			LogUtil.logInfo("BBB", "BBB--chosenColumn--"+resultColumns.get(i).getColumnName());
		}
		for (int i = 0; i < am_unChosen.size(); i++) {
			LogUtil.logInfo("BBB", "BBB--tempCustomUnChosenColumn--"+am_unChosen.get(i));
		}
		return resultColumns;
	}


	/**
	 * Requests the column list for a site and writes the response under the key and directory that
	 * loadColumnsFromCache reads. userId is sent as parentColumnId and columnType is always -1.
	 * The return value is whatever downloadColumnValidated reports.
	 */
	public static int fetchColumns(Context context, String address,
			int siteId, int userId, long version) {
		String url = address + "getColumns";

		StringBuffer urlSB = new StringBuffer();
		urlSB.append(url);
		urlSB.append("?siteId=");
		urlSB.append(siteId);
		urlSB.append("&parentColumnId=");
		urlSB.append(userId);
		urlSB.append("&version=");
		urlSB.append(version);
		urlSB.append("&columnType=");
		urlSB.append("-1");
		
		String cacheKey = columnsCacheKey("getColumns", siteId, userId);
		String directoryName = "FounderReader" + File.separator + userId;
		LogUtil.logInfo("ReaderHelper","AAA----url-1= "+urlSB.toString());

		int returnInt = loader.downloadColumnValidated(context,
				urlSB.toString(), directoryName, cacheKey,
				ColumnFileCache.getDefaultType(),
				null, null, true);
		LogUtil.logInfo("lcy","AAA----url-1-result= "+returnInt);
		return returnInt;

	}

	/**
	 * Requests one page of a column's articles, asking the server to include adverts, and caches
	 * it under articlesCacheKey for loadArticlesFromCache. version and rowNumber are sent to the
	 * server but are not part of the cache key.
	 */
	public static int fetchArticles(Context context, String address,
			int columnId, long version, int lastId, int rowNumber, int count,
			int userId) {

		String url = address + "getArticles";

		StringBuffer urlSB = new StringBuffer();
		urlSB.append(url);
		urlSB.append("?columnId=");
		urlSB.append(columnId);
		urlSB.append("&version=");
		urlSB.append(version);
		urlSB.append("&lastFileId=");
		urlSB.append(lastId);
		urlSB.append("&count=");
		urlSB.append(count);
		urlSB.append("&rowNumber=");
		urlSB.append(rowNumber);
		urlSB.append("&adv=1");
		LogUtil.logInfo("ReaderHelper", "获取栏目稿件urlSB===" + urlSB);

		String cacheKey = articlesCacheKey("getArticles", columnId, lastId,
				count);
		String directoryName = "FounderReader" + File.separator + userId;

		LogUtil.logInfo("AAA", "AAA:urlSB:" + urlSB);
		return loader.downloadColumnValidated(context, urlSB.toString(),
				directoryName, cacheKey, ColumnFileCache.getDefaultType(), null, null, true);
	}

	/**
	 * Despite its name, it performs a GET on the member score endpoint and returns the response
	 * text; type is sent as both source and tc, and table is sent empty.
	 */
	public static String getScoreUrl(String type,String id) {
		HttpUtils httpUtils = new HttpUtils();
		String scoreUrl=ReaderApplication.getInstance().memberServerUrl+"amuc/api/member/score?source="+type+"&id="+id+"&table=&tc="+type;
		String scoreJsonString = httpUtils.getText(scoreUrl);
		return scoreJsonString;
	}
	/**
	 * Returns the body text downloaded from url by the shared downloader.
	 */
	public static String loadText(String url) {
		return loader.downloadText(url);
	}

	/**
	 * Parses a brace-wrapped "key=value, key=value" string into a map. A null or blank input gives
	 * an empty map, and any exception, such as a one-character input, is caught and returns what
	 * was parsed so far.
	 */
	public static HashMap<String, String> parseQueryMap(String jsonQuery) {
		HashMap<String, String> queryMap = new HashMap<String, String>();

		try {
			if (StringUtils.isBlank(jsonQuery)) {
				return queryMap;
			}
			// Drops the first and last character, which are the enclosing brackets, before
			// splitting on commas; values that contain a comma get split too.
			jsonQuery = jsonQuery.substring(1, jsonQuery.length() - 1);

			String[] queryArr = jsonQuery.split(",");
			if (queryArr != null && queryArr.length > 0) {
				for (int i = 0; i < queryArr.length; i++) {
					String queryAttr = queryArr[i];

					if (StringUtils.isBlank(queryAttr)) {
						continue;
					}
					// Entries mentioning contentUrl split only at the first '=', so
					// "contentUrl=p?q=1" keeps "p?q=1" as its value.
					if (queryAttr.contains("contentUrl")) {
						int indexOne = queryAttr.indexOf("=");
						String key = queryAttr.substring(0, indexOne);
						String value = queryAttr.substring(indexOne + 1);

						queryMap.put(key.trim(), value.trim());
					} else {
						// Other entries keep only the first two pieces: "b=c=d" gives b to c,
						// while "flag" or "flag=" give flag to an empty string.
						String[] queryAttrArr = queryAttr.split("=");
						if (queryAttrArr != null && queryAttrArr.length > 1) {
							queryMap.put(queryAttrArr[0].trim(),
									queryAttrArr[1].trim());
						} else if (queryAttrArr != null
								&& queryAttrArr.length == 1) {
							queryMap.put(queryAttrArr[0].trim(), "");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryMap;
	}

	/**
	 * Reads the favourites file written by fetchFavourites for the same userId, type and groupId
	 * and flattens each JSON object into a map of string values. start is not part of the cache
	 * key, so every page for that user, type and group shares one file.
	 */
	public static ArrayList<HashMap<String, String>> loadFavouritesFromCache(
			Context context, String userId, String type, int start,
			String groupId) {
		ArrayList<HashMap<String, String>> retArticle = new ArrayList<HashMap<String, String>>();
		String cacheKey = "myFav_userId_" + userId + "_type_" + type
				+ "_groupId_" + groupId + "_siteID_" + ReaderApplication.siteId;
		File file = ColumnFileCache.getFile(context, "FounderReader"	+ File.separator + userId,
				cacheKey, ColumnFileCache.getDefaultType());
		InputStream in = null;
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				String jsonString = ColumnFileCache.readStreamAsString(in);
				if (!StringUtils.isBlank(jsonString)) {
					JSONArray resultArray = new JSONArray(jsonString);
					int articleLength = resultArray.length();
					if (articleLength != 0) {
						for (int i = 0; i < articleLength; i++) {
							JSONObject objMap = (JSONObject) resultArray.get(i);
							HashMap<String, String> favMap = new HashMap<String, String>();
							@SuppressWarnings("rawtypes")
							Iterator mapKeys = objMap.keys();
							String mapKey;
							String mapValue;
							while (mapKeys.hasNext()) {
								mapKey = mapKeys.next().toString();
								mapValue = objMap.get(mapKey).toString();
								favMap.put(mapKey, mapValue);
							}
							
							// Empty JSON objects are skipped, so the list can be shorter than the
							// cached array.
							if (favMap.size() > 0)
								retArticle.add(favMap);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retArticle;
	}

	/**
	 * Reads a cached getArticles response and returns a map with "articles" set to the raw JSON
	 * text of its "list" field. "version" is always "0" and "hasMore" is always false. The map is
	 * empty if the file is missing, has no list text or cannot be parsed.
	 */
	public static HashMap<String, Object> loadArticlesFromCache(
			Context context, int columnId, int lastFileId, int count, int storageType, int userId) {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		InputStream in = null;
		String cacheKey = articlesCacheKey("getArticles", columnId, lastFileId,
				count);

		File file = ColumnFileCache.getFile(context, "FounderReader" + File.separator
				+ userId, cacheKey, storageType);
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				String strArticle = ColumnFileCache.readStreamAsString(in);
				// The contains check is a quick text test before building the JSON object;
				// getString would still throw if "list" is not a real key, and that case returns
				// an empty map.
				if (!StringUtils.isBlank(strArticle)
						&& strArticle.contains("list")) {
					JSONObject jsonArticle = new JSONObject(strArticle);
					String articles = jsonArticle.getString("list");
					if (!StringUtils.isBlank(articles)) {
						resultMap.put("version", "0");
						resultMap.put("hasMore", false);
						resultMap.put("articles", articles);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return resultMap;
	}

	/**
	 * Turns the "articles" JSON text from loadArticlesFromCache into one string map per article;
	 * nested values become their JSON text through toString. Errors are swallowed and the articles
	 * parsed so far are returned.
	 */
	public static ArrayList<HashMap<String, String>> parseArticles(HashMap articleMap) {
		ArrayList<HashMap<String, String>> retArticle = new ArrayList<HashMap<String, String>>();

		try {
			if (articleMap != null
					&& articleMap.containsKey("articles")) {
				String articleString = (String) articleMap.get("articles");
				JSONArray articleArray = new JSONArray(articleString);
				if (articleArray.length() > 0) {
					int articleLength = articleArray.length();
					for (int i = 0; i < articleLength; i++) {
						JSONObject objMap = new JSONObject(
								articleArray.get(i).toString());
						HashMap<String, String> articleMaps = new HashMap<String, String>();
						@SuppressWarnings("rawtypes")
						Iterator mapKeys = objMap.keys();
						String mapKey;
						String mapValue;
						while (mapKeys.hasNext()) {
							mapKey = mapKeys.next().toString();
							mapValue = objMap.get(mapKey).toString();
							articleMaps.put(mapKey, mapValue);
						}
						if (articleMaps.size() > 0)
							retArticle.add(articleMaps);
					}
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
			e.getMessage();
		}

		return retArticle;
	}

	/**
	 * Same flattening as parseArticles but takes the JSON array text directly and lets
	 * JSONException reach the caller instead of returning a partial list.
	 */
	public static ArrayList<HashMap<String, String>> parseJsonList(
			String listData) throws JSONException {
		ArrayList<HashMap<String, String>> retArticle = new ArrayList<HashMap<String, String>>();
		JSONArray resultArray = new JSONArray(listData);
		if (resultArray.length() > 0) {
			int articleLength = resultArray.length();
			for (int i = 0; i < articleLength; i++) {
				JSONObject objMap = new JSONObject(resultArray.get(i)
						.toString());
				HashMap<String, String> articleMaps = new HashMap<String, String>();
				@SuppressWarnings("rawtypes")
				Iterator mapKeys = objMap.keys();
				String mapKey;
				String mapValue;
				while (mapKeys.hasNext()) {
					mapKey = mapKeys.next().toString();
					mapValue = objMap.get(mapKey).toString();
					articleMaps.put(mapKey, mapValue);
				}
				if (articleMaps.size() > 0)
					retArticle.add(articleMaps);
			}
		}
		return retArticle;
	}


	/**
	 * Scales each image so its longer side is at most width, encodes it as JPEG at quality 90, and
	 * uploads all of them in one request. It returns null if any image fails to decode or encode,
	 * or if the server's reply lacks success "true". It returns the list of parsed file entries if
	 * the upload call or the parsing of the reply throws, which can leave that list empty or
	 * partial.
	 */
	public static ArrayList<HashMap<String, String>> uploadImages(
			String type, Handler handler, String url,
			ArrayList<String> imgSrc, ArrayList<String> fileName, String sTemp,
			String otherPara, int width, String userId) {
		ArrayList<byte[]> imageResult = new ArrayList<byte[]>();
		ArrayList<HashMap<String, String>> filesList = new ArrayList<HashMap<String, String>>();
		Bitmap bm;
		ByteArrayOutputStream baos = null;
		for (int i = 0; i < imgSrc.size(); i++) {
			try {
				bm = BitmapFactory.decodeFile(imgSrc.get(i));
				int imageWidth = bm.getWidth();
				int changeWidth = bm.getWidth();
				int imageHeight = bm.getHeight();
				int changeHeight = bm.getHeight();
				// shrink so that the longer side is at most width
				float scale = 1;
				// changeHeight still equals the original height here. Landscape example: 3000x2000
				// with width 1024 gives scale 1024/3000, about 0.341, so the result is 1024x682.
				// Portrait or square images take the else branch; 1000x2000 becomes 512x1024.
				if (imageWidth > changeHeight) {
					if (width < imageWidth) {
						scale = (float) width / imageWidth;
						changeWidth = width;
						changeHeight = new Float(imageHeight * scale).intValue();
					}
				} else {
					if (width < changeHeight) {
						scale = (float) width / changeHeight;
						changeHeight = width;
						changeWidth = new Float(imageWidth * scale).intValue();
					}
				}
				// Images already within the limit keep scale 1 and are compressed without
				// resizing.
				if (scale < 1) {
					bm = Bitmap.createScaledBitmap(bm, changeWidth,
							changeHeight, true);
				}

				baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				baos.flush();
				imageResult.add(baos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
				// Once this is null, the add in each later iteration throws and is caught again,
				// so a single failure means nothing is uploaded and null is returned.
				imageResult = null;
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (imageResult != null) {
			try {
				HttpUtils httpUtils = new HttpUtils();
				HashMap<String, Object> jsonMap = httpUtils.uploadBytes(
						type, handler, url, "upload", sTemp, otherPara,
						imageResult, fileName, userId);

				// Each entry of fileList is copied into a string map; submitReport reads its "url"
				// key.
				if (jsonMap.containsKey("success")
						&& "true".equals(jsonMap.get("success").toString())) {
					JSONArray files = (JSONArray) jsonMap.get("fileList");
					int fileLenth = files.length();
					for (int i = 0; i < fileLenth; i++) {
						HashMap<String, String> file = new HashMap<String, String>();
						JSONObject fileElement = new JSONObject(files.get(i)
								.toString());
						@SuppressWarnings("rawtypes")
						Iterator elements = fileElement.keys();
						String keyAttr = "";
						String valueAttr = "";
						while (elements.hasNext()) {
							keyAttr = elements.next().toString();
							valueAttr = fileElement.optString(keyAttr, "")
									.toString();
							LogUtil.logInfo("ReaderHelper", "postBLOthers===key==="+keyAttr+",value==="+valueAttr);
							file.put(keyAttr, valueAttr);
						}
						filesList.add(file);
					}
					return filesList;
				}
			} catch (Exception e) {
				e.getStackTrace();
				e.getMessage();
				return filesList;
			}
		}

		return null;
	}

	/**
	 * Opens the column database, saves the attribute row with its version and closes it again on
	 * each call.
	 */
	public static void saveColumnAtt(Context context,
			NewsColumnAttBean objColumnAtt, long version) {
		NewsColumnDb newsColumnDb = new NewsColumnDb(context);
		newsColumnDb.open();
		newsColumnDb.saveColumnAtt(objColumnAtt, version);
		newsColumnDb.close();
	}

	/**
	 * Posts the form values to address + "event" and returns the parsed reply. A null values list
	 * is not sent and gives {"success": "false"}.
	 */
	public static HashMap<String, String> sendPraise(String address, ArrayList<NameValuePair> values) {
		HashMap<String, String> jsonMap = new HashMap<String, String>();
		HttpUtils httpUtils = new HttpUtils();
		if (values != null) {
			String sUrl = address + "event";
			jsonMap = httpUtils.postFormToMap(sUrl, values);
			LogUtil.logInfo("AAA", "AAA-----values----"+values);
			LogUtil.logInfo("AAA", "AAA-----disServer----"+sUrl);
		} else {
			jsonMap.put("success", "false");
		}
		return jsonMap;
	}

	/**
	 * Sends a GET to address + "expose" and returns the parsed JSON map. The user name and reason
	 * are appended to the query as given; no URL encoding is done here.
	 */
	public static Map<String ,Object> sendExpose(String address, String userId, String userName,int rootId,String reason) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		HttpUtils httpUtils = new HttpUtils();
		StringBuffer urlSB = new StringBuffer();
		urlSB.append(address);
		urlSB.append("expose");
		urlSB.append("?userID=");
		urlSB.append(userId);
		urlSB.append("&userName=");
		urlSB.append(userName);
		urlSB.append("&rootID=");
		urlSB.append(rootId);
		urlSB.append("&reason=");
		urlSB.append(reason);
		retMap = httpUtils.getJsonMap(urlSB.toString());
		LogUtil.logInfo("AAA", "AAA-----url----"+urlSB.toString());
		return retMap;
	}

	/**
	 * Sends a GET to address + "goPraise" with the file, user and expiry values appended as given,
	 * and returns the parsed JSON map.
	 */
	public static Map<String, Object> goPraise(String address, String userId, String fileId, String expiryDate) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		HttpUtils httpUtils = new HttpUtils();
		StringBuffer urlSB = new StringBuffer();
		urlSB.append(address);
		urlSB.append("goPraise");
		urlSB.append("?fileId=");
		urlSB.append(fileId);
		urlSB.append("&userId=");
		urlSB.append(userId);
		urlSB.append("&expiryDate=");
		urlSB.append(expiryDate);
		retMap = httpUtils.getJsonMap(urlSB.toString());
		LogUtil.logInfo("AAA", "AAA-----disServer----"+urlSB);
		return retMap;
	}



	/**
	 * Fetches one column's details through the plain downloadColumn call and caches them in the
	 * shared _columnInfo directory under the key loadColumnInfo rebuilds.
	 */
	public static int fetchColumn(Context context, String address, int siteId,
			int columnId) {
		String url = address + "getColumn";

		StringBuffer urlSB = new StringBuffer();
		urlSB.append(url);
		urlSB.append("?siteId=");
		urlSB.append(siteId);
		urlSB.append("&columnId=");
		urlSB.append(columnId);
		LogUtil.logInfo("ReaderHelper", "获取栏目稿件urlSB===" + urlSB);

		String cacheKey = "getColumn_" + columnId + "_siteID_" + ReaderApplication.siteId;
		String directoryName = "FounderReader" + File.separator + "_columnInfo";
		return loader.downloadColumn(context, urlSB.toString(),
				directoryName, cacheKey, ColumnFileCache.getDefaultType());
	}

	/**
	 * Reads the file cached by fetchColumn and parses it with fastjson into a string map; if the
	 * file is missing or parsing fails, it returns an empty map.
	 */
	public static HashMap<String, String> loadColumnInfo(
			Context context, int columnId) {
		HashMap<String, String> retColumnInfo = new HashMap<String, String>();
		String cacheKey = "getColumn_" + columnId + "_siteID_" + ReaderApplication.siteId;
		File file = ColumnFileCache.getFile(context, "FounderReader"	+ File.separator + "_columnInfo",
				cacheKey, ColumnFileCache.getDefaultType());
		InputStream in = null;
		try {
			if (file.exists()) {
				in = new FileInputStream(file);
				String strInfo = ColumnFileCache.readStreamAsString(in);
				if (strInfo != null) {
					retColumnInfo = JSON.parseObject(strInfo,	new TypeReference<HashMap<String, String>>() {});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return retColumnInfo;
	}

	/**
	 * Returns the channel entry from the application's manifest meta-data, or null if it is not
	 * set.
	 */
	public static String getChannelName(Context context) {
		return getMetaDataValue(context, "UMENG_CHANNEL");
	}

	/**
	 * Returns null when context is null, metaKey is empty, the package is not found, there is no
	 * meta-data, or the key is absent or not a string value.
	 */
	public static String getMetaDataValue (Context context, String metaKey)
	{
		String metaValue = null;
		if (context == null || TextUtils.isEmpty(metaKey))
		{
			return metaValue;
		}

		try
		{
			PackageManager packageManager = context.getPackageManager();
			if (null != packageManager)
			{
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (null != applicationInfo)
				{
					if (applicationInfo.metaData != null)
					{
						metaValue = applicationInfo.metaData.getString(metaKey);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return metaValue;
	}

	/**
	 * Posts a report form, after uploading any attached pictures or video, and returns true only
	 * if the reply's "success" is the string "true". The caller's values list is extended in place
	 * with userID and one imgUrl entry per uploaded file.
	 */
	public static boolean submitReport(String type, Handler handler, String url,
			String address,ArrayList<NameValuePair> values, ArrayList<String> imagePath, ArrayList<String> imageName, String sTemp,
			String otherPara, String disServer,String userId) {

		boolean retSuccess = false;
		HashMap<String, String> jsonMap = new HashMap<String, String>();
		
		// A null disServer falls back to the "tipoff" endpoint name, which is appended to url.
		if(disServer==null){
			disServer = "tipoff";
		}
		// An empty form is never sent.
		if (values.isEmpty()) {
			return false;
		}
		values.add(new BasicNameValuePair("userID", userId));

		ArrayList<HashMap<String, String>> otherFlag = new ArrayList<HashMap<String, String>>();
		HttpUtils httpUtils = new HttpUtils();
		otherFlag.clear();
		if (imagePath != null && imagePath.size() > 0) {

			// Pictures are limited to 1024 pixels on the longer side. A video is uploaded only if
			// its first path exists; otherwise otherFlag stays an empty list and the form is
			// posted with no imgUrl. Any other type also posts without files.
			if (type.equals("picture")) {
				otherFlag = uploadImages(type, handler, url,
						imagePath, imageName, sTemp, otherPara, 1024, userId);
			} else if (type.equals("video")) {
				File tempFile = new File(imagePath.get(0));
				if (tempFile.exists()) {
					LogUtil.logInfo("AAA", "otherFlag----0:");
					otherFlag = httpUtils.uploadVideoFiles(type, handler, url,
							"upload", sTemp, otherPara, imagePath, imageName);

				}
			}
			LogUtil.logInfo("AAA", "otherFlag:" + otherFlag);
			// null comes from uploadImages and marks a failed upload, so no form is posted.
			if (otherFlag == null) {
				jsonMap.put("success", "false");
			} else {
				if (values != null) {
					// Each uploaded file adds a separate imgUrl pair, so two pictures give two
					// imgUrl entries.
					for (int i = 0; i < otherFlag.size(); i++) {
						String imageUrl = otherFlag.get(i).get("url")
								.toString();
						values.add(new BasicNameValuePair("imgUrl",
								imageUrl));
					}
					jsonMap = httpUtils.postFormToMap(url
							+ disServer, values);
				} else {
					jsonMap.put("success", "false");
				}
			}
		} else {
			// Only the path without files replaces a blank url with the app's global address
			// resource.
			if (values != null) {
				if (StringUtils.isBlank(url)) {
					url = ReaderApplication.getInstance().getString(R.string.app_global_address);
				}
				jsonMap = httpUtils.postFormToMap(
						url + disServer, values);
			} else {
				jsonMap.put("success", "false");
			}
		}
		// A missing or non-"true" success value leaves the result false.
		if (jsonMap.size() > 0 && jsonMap.containsKey("success")) {
			if ("true".equals(jsonMap.get("success"))) {
				retSuccess = true;
			} else {
				retSuccess = false;
			}
		}
		return retSuccess;
	}


	/**
	 * Requests a page of 20 favourites for the user and type from the news server and caches it in
	 * the user's directory for loadFavouritesFromCache.
	 */
	public static int fetchFavourites(Context context, String userId, String type,
			int start, String groupId) {
		String url = ReaderApplication.getInstance().serverUrl + "myFav";
		StringBuffer urlSB = new StringBuffer();
		urlSB.append(url);
		urlSB.append("?userId=");
		urlSB.append(userId);
		urlSB.append("&type=");
		urlSB.append(type);
		urlSB.append("&start=");
		urlSB.append(start);
		urlSB.append("&count=");
		urlSB.append(20);
		// groupId is sent only when it is non-empty, but it always goes into the cache key; a null
		// groupId appears there as the text "null", matching what loadFavouritesFromCache builds.
		if (!StringUtil.isEmpty(groupId)) {
			urlSB.append("&groupId=");
			urlSB.append(groupId);
		}
		String cacheKey = "myFav_userId_" + userId + "_type_" + type
				+ "_groupId_" + groupId + "_siteID_" + ReaderApplication.siteId;
		String directoryName = "FounderReader" + File.separator + userId;
		LogUtil.logInfo("ReaderHelper", "获取我的收藏链接:urlSB:" + urlSB);
		return loader.downloadColumnValidated(context, urlSB.toString(),
				directoryName, cacheKey, ColumnFileCache.getDefaultType(), null, null, true);
	}

	/**
	 * Fetches favourites straight from the server without caching and flattens each JSON object
	 * into a string map. start -1 asks for the list without paging parameters, and any other start
	 * asks for 20 rows from that offset. Parse errors return the entries built so far.
	 */
	public static ArrayList<HashMap<String, String>> loadFavourites(
			Context context, String userId, String type, int start) {
		ArrayList<HashMap<String, String>> retArticle = new ArrayList<HashMap<String, String>>();
		HttpUtils httpUtils = new HttpUtils();
		String strArticle;
		if (start == -1) {
			strArticle = httpUtils.getText(ReaderApplication.getInstance().serverUrl
					+ "myFav?userId=" + userId + "&type=" + type);
		} else {
			strArticle = httpUtils.getText(ReaderApplication.getInstance().serverUrl
					+ "myFav?userId=" + userId + "&type=" + type + "&start="
					+ start + "&count=20");
		}

		try {
			if (!StringUtils.isBlank(strArticle)) {
				JSONArray resultArray = new JSONArray(strArticle);
				int articleLength = resultArray.length();
				if (articleLength != 0) {
					for (int i = 0; i < articleLength; i++) {
						JSONObject objMap = (JSONObject) resultArray.get(i);
						HashMap<String, String> favMap = new HashMap<String, String>();
						@SuppressWarnings("rawtypes")
						Iterator mapKeys = objMap.keys();
						String mapKey;
						String mapValue;
						while (mapKeys.hasNext()) {
							mapKey = mapKeys.next().toString();
							mapValue = objMap.get(mapKey).toString();
							favMap.put(mapKey, mapValue);
						}
						if (favMap.size() > 0)
							retArticle.add(favMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retArticle;
	}
	
	/**
	 * Only builds and returns the getCats URL; it makes no request.
	 */
	public static String getCatsUrl(String newsServerURL, int siteId,
			String attColumnIdList){
		String serveURL = newsServerURL + "getCats";
		StringBuffer urlSB = new StringBuffer();
		urlSB.append(serveURL);
		urlSB.append("?siteID=");
		urlSB.append(siteId);
		urlSB.append("&code=");
		urlSB.append(attColumnIdList);
		return urlSB.toString();
	}
	
	/**
	 * Downloads the liveComing response for the site and returns its text, not the URL.
	 */
	public static String getLiveComingUrl(String newsServerURL, int siteId){
		String liveComingUrl= newsServerURL + "liveComing";
		StringBuffer urlSB = new StringBuffer() ;
		urlSB.append(liveComingUrl);
		urlSB.append("?siteID=");
		urlSB.append(siteId);
				return loader.downloadText(urlSB.toString());
	}

}
