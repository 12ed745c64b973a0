/*
 * Static helpers that cache travel-feed posts, their comments, pending uploads, travel lists and
 * promotions in the SQLite database opened through MicroTourDBOpenHelper. Each call builds a new
 * helper, opens the database, runs its queries or writes, and closes the database in a finally
 * block, so no connection or state is shared between calls. Multi-row writes run inside one
 * transaction that commits only when the loop finishes without an exception. Errors are printed
 * and swallowed: readers return null, 0 or false both on failure and when nothing matches, and
 * writers give the caller no signal. Posts and travels are split by an integer type column that
 * the save, read and delete methods all filter on.
 */
package com.dalnovio.database;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dalnovio.dataanalysis.gson.JSONUtils;
import com.dalnovio.dataanalysis.gson.ProductJson;
import com.dalnovio.datastruct.Promotion;
import com.dalnovio.datastruct.PromotionSimple;
import com.dalnovio.datastruct.ScenicSimpleTwo;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.datastruct.remote.MyTravel;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.data.DataUtil;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * 用于微兜中存储和读取有关信息
 */
public class MicroTourDBManager {

	/**
	 * 保存微兜宝评论列表
	 * @param mtList
	 * @param relid（微兜宝MicroTour的ID）
	 */
	public static void saveMicroTourComment(final ContextWrapper context, final List<CommentRemote> mtList, final long relid)
	{
		// A null list or a non-positive parent id returns at once without opening the database; an
		// empty list still opens it and commits an empty transaction.
		if(mtList==null||relid<=0)return;
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		// All comment inserts share one transaction: setTransactionSuccessful is reached only if
		// the loop completes, so an exception on any row lets endTransaction roll back every row
		// of the batch.
		logosDB.beginTransaction();
		try
		{

			CommentRemote temp=null;
			ContentValues c=null;
			long rowId=0;
			for(int i=0,len=mtList.size();i<len;++i)
			{
				c=new ContentValues();
				temp=mtList.get(i);
				c.put("comMemName", temp.getComMemName());
				c.put("comContent", temp.getComContent());
				c.put("createTime", temp.getCreateTime());
				c.put("comMemId", temp.getComMemId());
				c.put("memPic", temp.getMemPic());
				c.put("id", temp.getId());
				// Every row gets the caller's relid rather than a value from the comment itself,
				// and this column is what the read and delete-by-post methods filter on.
				c.put("microTourId", relid);
				// insert returns -1 instead of throwing when SQLite rejects a row, so a rejected
				// row is only logged and the transaction still commits the others.
				rowId=logosDB.insert("microtour_comment", "", c);
				MyLog.d("KOP", "MicroTourDBManager==rowId=>"+rowId);
			}
			logosDB.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try {
				// endTransaction must run before close; it commits when setTransactionSuccessful
				// was called and rolls back otherwise.
				logosDB.endTransaction();
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过微兜宝的ID读取微兜宝评论列表
	 * @param context
	 * @param microTourId
	 * @return
	 */
	public static List<CommentRemote> getMicroTourCommentByMicroTourId(final ContextWrapper context, final long microTourId)
	{
		String[] columnsNameStr={"comMemName","comContent","createTime","comMemId",
				"memPic","id"};
		// The long id is concatenated into the clause, so 42 gives microTourId=42 with no bound
		// arguments.
		String where="microTourId="+microTourId;
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;  
		try {
			c = logosDB.query("microtour_comment", columnsNameStr, where, null, null, null, null);
			if(c != null) 
			{  
				// No matching rows gives null rather than an empty list, so callers must check for
				// null; setting c to null keeps the finally block from touching the closed cursor.
				if(c.getCount() <=0) {
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
					return null;
				}
				
				List<CommentRemote> commentList = new ArrayList<CommentRemote>();  
				CommentRemote micro = null;
				String comMemName = null,comContent = null,memPic = null, createTime=null;
				long comMemId=0,id=0;
				// Column indexes are looked up by name on each row, so the order of columnsNameStr
				// does not affect which value lands in which field.
				while(c.moveToNext()) {
					int columnindex0=c.getColumnIndex("comMemName");
					comMemName=c.getString(columnindex0);
					int columnindex1=c.getColumnIndex("comContent");
					comContent=c.getString(columnindex1);
					int columnindex2=c.getColumnIndex("createTime");
					createTime=c.getString(columnindex2);
					int columnindex3=c.getColumnIndex("memPic");
					memPic=c.getString(columnindex3);
					int columnindex4=c.getColumnIndex("comMemId");
					// comMemId and id are read as longs, the same types they were put with in
					// saveMicroTourComment.
					comMemId=c.getLong(columnindex4);
					int columnindex5=c.getColumnIndex("id");
					id=c.getLong(columnindex5);
					micro = new CommentRemote();
					micro.setComMemName(comMemName);
					micro.setComContent(comContent);
					micro.setCreateTime(createTime);
					micro.setMemPic(memPic);
					micro.setComMemId(comMemId);
					micro.setId(id);
					commentList.add(micro);
				}
				MyLog.d("KOP", "MicroTourDBManager==list=>"+commentList.size());
				return commentList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Reached only when query returned null or an exception was caught, so null stands for
		// failure as well as for no rows.
		return null;
	}
	
	/**
	 * 通过微兜宝ID删除微兜宝评论
	 * @param context
	 * @param microTourId
	 */
	public static void deleteMicroTourCommentByMicroTourId(final ContextWrapper context, final long microTourId)
	{
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		try
		{
			String sql="delete from microtour_comment where microTourId = ?";
			// The id is bound as a parameter; errors are printed and swallowed, so the caller
			// cannot tell whether any rows were removed.
			logosDB.execSQL(sql,new Object[]{microTourId});
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try {
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存微兜宝列表
	 * @param mtList 目标列表
	 * @param type  目标列表的类型
	 */
	public static void saveMicroTourList(final ContextWrapper context, final List<MicroTour> mtList, final int type)
	{
		// A null or empty list returns before any database work.
		if(mtList == null || mtList.size()==0)return;
		SimpleDateFormat simdf = null;
		// The type picks the pattern that turns refreshTime strings into epoch milliseconds: types
		// 1, 2 and 4 use second precision, type 3 adds milliseconds, and any other type leaves
		// simdf null so refreshTime is not stored.
		if(type == 1||type == 2 || type== 4)
			simdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		else if(type == 3)
			simdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		logosDB.beginTransaction();
		try
		{
			MicroTour temp=null;
			ContentValues c=null;
			long rowId=0;
			for(int i=0,len=mtList.size();i<len;++i)
			{
				c=new ContentValues();
				temp=mtList.get(i);
				c.put("microtourId", temp.getId());
				c.put("memId", temp.getMemId());
				c.put("memName", temp.getMemName());
				// The column takes getOriginalMemFace, and getMicroTourByMicroTourType later hands
				// this value back through setMemFace.
				c.put("memFace", temp.getOriginalMemFace());
				c.put("sceId", temp.getSceId());
				c.put("sceName", temp.getSceName());
				c.put("sceShortname", temp.getSceShortname());
				c.put("mtContent", temp.getMtContent());
				c.put("mtLink", temp.getMtLink());
				// Coordinates are converted with doubleValue; a null coordinate throws
				// NullPointerException, which the outer catch handles, so the whole batch rolls
				// back.
				c.put("longitude", temp.getLongitude().doubleValue());
				c.put("latitude", temp.getLatitude().doubleValue());
				c.put("commentCount", temp.getCommentCount());
				
				c.put("mtView", temp.getMtView());
				c.put("mtImgLink", temp.getMtImgLink());
				// The boolean goes through the Boolean overload of ContentValues and is kept by
				// SQLite as 1 or 0; the reader maps only 1 back to true.
				c.put("isShow", temp.isShow());
				c.put("memSex", temp.getMemSex());
				c.put("mtClient", temp.getMtClient());
				c.put("mtLinkW", temp.getMtLinkW());
				c.put("mtLinkH", temp.getMtLinkH());
				c.put("addressStr", temp.getAddressStr());
				c.put("addressLines", temp.getAddressLines());
				c.put("createTime", temp.getCreateTime());
				c.put("strTime", temp.getStrTime());
				// type tags each row so the delete and read methods can work on one list kind at a
				// time.
				c.put("type", type);
				// A refreshTime that fails to parse is caught by the inner try, so only that
				// column is dropped for this row and the rest of the row and batch are kept.
				if(!TextUtils.isEmpty(temp.getRefreshTime())&& simdf != null)
				{
					try {
						// Stored as epoch milliseconds so type 3 reads can sort on it numerically.
						c.put("refreshTime", simdf.parse(temp.getRefreshTime()).getTime());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// A plain insert: nothing here looks for an existing row with the same microtourId
				// and type; saveOrUpdateMicroTourList does that check.
				rowId=logosDB.insert("dalnovio_microtour", null, c);
				MyLog.d("KOP", "MicroTourDBManager==rowId=>"+rowId);
			}
			logosDB.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try {
				logosDB.endTransaction();
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过微兜宝类型删除微兜宝
	 * @param context
	 * @param microTourType
	 */
	public static void deleteMicroTourByMicroTourType(final ContextWrapper context, final int microTourType)
	{
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		try
		{
			// Removes every cached post of that type, whatever its sceId.
			String sql="delete from dalnovio_microtour where type = ?";
			logosDB.execSQL(sql,new Object[]{microTourType});
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try {
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过微兜宝类型和景点ID删除微兜宝
	 * @param context
	 * @param microTourType
	 * @param sceId
	 */
	public static void deleteMicroTourByMicroTourTypeAndSceId(final ContextWrapper context, final int microTourType, final long sceId)
	{
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		try
		{
			// Narrower than the type-only delete: only rows of the type that also carry the given
			// sceId go, matching how type 1 reads are filtered by sceId.
			String sql="delete from dalnovio_microtour where type = ? and sceId= ?";
			logosDB.execSQL(sql,new Object[]{microTourType, sceId});
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try {
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过微兜宝类型删除微兜宝(附加不删除的微兜宝)
	 * @param context
	 * @param microTourType
	 * @param tempList
	 */
	public static void deleteMicroTourByMicroTourType(final ContextWrapper context, final int microTourType, List<MicroTour> tempList)
	{
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		try
		{
			// Deletes the type's rows except those whose microtourId appears in tempList; the ids
			// are longs written directly into the NOT IN list.
			String sql="delete from dalnovio_microtour where type = ? and microtourId not in ";
			StringBuilder deleteCMDSB=new StringBuilder(sql);
			deleteCMDSB.append(" (");
			// With ids 5, 9 and 12 the loop builds " (5, 9, 12 )"; the separator is skipped after
			// the last element.
			for(int i=0,len=tempList.size();i<len;++i)
			{
				long longTemp=tempList.get(i).getId();
				deleteCMDSB.append(longTemp);
				if(i!=len-1)
					deleteCMDSB.append(", ");
			}
			deleteCMDSB.append(" )");
			// Only the type is bound as a parameter; the id list is already part of the SQL text.
			logosDB.execSQL(deleteCMDSB.toString(),new Object[]{microTourType});
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try {
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 保存或更新微兜宝列表
	 * @param mtList
	 * @param type
	 */
	public static void saveOrUpdateMicroTourList(final ContextWrapper context, final List<MicroTour> mtList, final int type)
	{
		// A null or empty list returns before the database is opened.
		if(mtList==null || mtList.size()==0)return;
		SimpleDateFormat simdf = null;
		// Same type-to-pattern choice as saveMicroTourList; for a type other than 1 to 4 simdf
		// stays null, the parse below throws, and the inner catch leaves refreshTime unset for
		// that row.
		if(type == 1||type == 2 || type== 4)
			simdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		else if(type == 3)
			simdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		logosDB.beginTransaction();
		try
		{
			MicroTour temp=null;
			ContentValues c=null;
			long rowId=0;
			for(int i=0,len=mtList.size();i<len;++i)
			{
				c=new ContentValues();
				temp=mtList.get(i);
				c.put("microtourId", temp.getId());
				c.put("memId", temp.getMemId());
				c.put("memName", temp.getMemName());
				c.put("memFace", temp.getOriginalMemFace());
				c.put("sceId", temp.getSceId());
				c.put("sceName", temp.getSceName());
				c.put("sceShortname", temp.getSceShortname());
				c.put("mtContent", temp.getMtContent());
				c.put("mtLink", temp.getMtLink());
				c.put("longitude", temp.getLongitude().doubleValue());
				c.put("latitude", temp.getLatitude().doubleValue());
				c.put("commentCount", temp.getCommentCount());
				
				c.put("mtView", temp.getMtView());
				c.put("mtImgLink", temp.getMtImgLink());
				c.put("isShow", temp.isShow());
				c.put("memSex", temp.getMemSex());
				c.put("mtClient", temp.getMtClient());
				c.put("mtLinkW", temp.getMtLinkW());
				c.put("mtLinkH", temp.getMtLinkH());
				c.put("addressStr", temp.getAddressStr());
				c.put("addressLines", temp.getAddressLines());
				c.put("createTime", temp.getCreateTime());
				c.put("strTime", temp.getStrTime());
				c.put("type", type);
				if(!TextUtils.isEmpty(temp.getRefreshTime()))
				{
					try {
						c.put("refreshTime", simdf.parse(temp.getRefreshTime()).getTime());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				long id = 0;
				boolean isExist = false;
				// Existence is keyed on the pair of microtourId and type, so the same post can be
				// cached once per type; a new cursor is opened for each row and closed inside the
				// loop.
				Cursor cursor=logosDB.rawQuery("select count(*) from dalnovio_microtour where microtourId="+temp.getId()+" and type="+type,null);
				if(cursor !=null && cursor.moveToFirst()) 
				{
					id = cursor.getLong(0);
					// count(*) always returns exactly one row; any count above zero marks the pair
					// as already stored.
					if(id>0)isExist = true;
					if(!cursor.isClosed())
						cursor.close();
				}
				
				if(isExist)
				{
					// The update rewrites every column in c, type included, for all rows matching
					// the pair; update returns the number of rows changed, not a row id.
					String where="microtourId="+temp.getId()+ " and type="+type;
					rowId=logosDB.update("dalnovio_microtour", c, where, null);
					MyLog.d("KOP", "MicroTourDBManager==update==rowId=>"+rowId);
				}else
				{
					// insert returns the new rowid, or -1 if SQLite rejects the row, which is only
					// logged.
					rowId=logosDB.insert("dalnovio_microtour", null, c);
					MyLog.d("KOP", "MicroTourDBManager==insert==rowId=>"+rowId);
				}
			}
			logosDB.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try {
				logosDB.endTransaction();
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过微兜宝的类型读取微兜宝列表
	 * @param context
	 * @param microTourType
	 * @param sceId 景点ID
	 * @return
	 */
	public static List<MicroTour> getMicroTourByMicroTourType(final ContextWrapper context, final int microTourType, long sceId)
	{
		String[] columnsNameStr={"microtourId","memId","memName",
				"memFace","sceId","sceShortname",
				"mtContent","mtLink","longitude","latitude",
				"commentCount","mtView", "mtImgLink",
				"isShow","memSex","mtClient",
				"mtLinkW","mtLinkH","sceName",
				"addressStr","addressLines","refreshTime","createTime","strTime"};
		// Type 1 lists are per scenic spot, so only that type adds the sceId filter; for the other
		// types sceId is ignored.
		String where="type="+microTourType;
		if(microTourType == 1)
			where +=" and sceId="+sceId;
		String limit=null;
		// The string is passed in the orderBy slot of query, producing ORDER BY refreshTime desc
		// limit 120, so type 3 returns at most the 120 rows with the largest refreshTime; other
		// types are unordered and unlimited.
		if(microTourType == 3)
			limit = "refreshTime desc limit 120";
		// Same pattern choice as the save methods, so a stored epoch value is turned back into a
		// string of the shape it was parsed from.
		SimpleDateFormat simdf = null;
		if(microTourType == 1||microTourType == 2 || microTourType== 4)
			simdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		else if(microTourType == 3)
			simdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;  
		try {
			c = logosDB.query("dalnovio_microtour", columnsNameStr, where, null, null, null, limit);
			if(c != null) 
			{  
				// An empty result returns null rather than an empty list, after closing both
				// cursor and database.
				if(c.getCount() <=0) {
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
					return null;
				}
				
				List<MicroTour> microtourList = new ArrayList<MicroTour>();  
				MicroTour micro = null;
				long microtourId=0,memId=0,sceIdTemp=0;
				String memName=null,memFace=null,sceShortname=null,mtContent=null,mtLink=null,mtImgLink=null,mtClient = null,sceName = null,addressStr = null,addressLines = null,createTime = null,strTime = null;
				double longitude=0.0,latitude=0.0;
				int commentCount=0,mtView=0,isShow=0,memSex=0,mtLinkW=0,mtLinkH=0;
				// A refreshTime of 0 is treated below as absent, so the MicroTour then keeps no
				// refresh time.
				Long refreshTime=0L;
				while(c.moveToNext()) {
					
					int columnindex0=c.getColumnIndex("microtourId");
					microtourId=c.getLong(columnindex0);
					int columnindex1=c.getColumnIndex("memId");
					memId=c.getLong(columnindex1);
					int columnindex2=c.getColumnIndex("memName");
					memName=c.getString(columnindex2);
					int columnindex3=c.getColumnIndex("memFace");
					memFace=c.getString(columnindex3);
					int columnindex4=c.getColumnIndex("sceId");
					sceIdTemp=c.getLong(columnindex4);
					int columnindex5=c.getColumnIndex("sceShortname");
					sceShortname=c.getString(columnindex5);
					int columnindex6=c.getColumnIndex("mtContent");
					mtContent=c.getString(columnindex6);
					int columnindex7=c.getColumnIndex("mtLink");
					mtLink=c.getString(columnindex7);
					int columnindex8=c.getColumnIndex("longitude");
					longitude=c.getDouble(columnindex8);
					int columnindex9=c.getColumnIndex("latitude");
					latitude=c.getDouble(columnindex9);
					int columnindex10=c.getColumnIndex("commentCount");
					commentCount=c.getInt(columnindex10);
					
					int columnindex11=c.getColumnIndex("mtView");
					mtView=c.getInt(columnindex11);
					int columnindex12=c.getColumnIndex("mtImgLink");
					mtImgLink=c.getString(columnindex12);
					int columnindex13=c.getColumnIndex("isShow");
					isShow=c.getInt(columnindex13);
					int columnindex14=c.getColumnIndex("memSex");
					memSex=c.getInt(columnindex14);
					int columnindex15=c.getColumnIndex("mtClient");
					mtClient=c.getString(columnindex15);
					int columnindex16=c.getColumnIndex("mtLinkW");
					mtLinkW=c.getInt(columnindex16);
					int columnindex17=c.getColumnIndex("mtLinkH");
					mtLinkH=c.getInt(columnindex17);
					int columnindex18=c.getColumnIndex("sceName");
					sceName = c.getString(columnindex18);
					int columnindex19=c.getColumnIndex("addressStr");
					addressStr = c.getString(columnindex19);
					int columnindex20=c.getColumnIndex("addressLines");
					addressLines = c.getString(columnindex20);
					int columnindex21=c.getColumnIndex("createTime");
					createTime = c.getString(columnindex21);
					int columnindex22=c.getColumnIndex("strTime");
					strTime = c.getString(columnindex22);
					int columnindex23=c.getColumnIndex("refreshTime");
					refreshTime = c.getLong(columnindex23);
					micro = new MicroTour();
					micro.setId(microtourId);
					micro.setMemId(memId);
					micro.setMemName(memName);
					micro.setMemFace(memFace);
					micro.setSceId(sceIdTemp);
					micro.setSceShortname(sceShortname);
					micro.setMtContent(mtContent);
					micro.setMtLink(mtLink);
					// new BigDecimal(double) carries the exact binary value of the stored double
					// rather than a rounded decimal, so a coordinate can come back with many more
					// digits than were sent.
					micro.setLatitude(new BigDecimal(latitude));
					micro.setLongitude(new BigDecimal(longitude));
					micro.setCommentCount(commentCount);
					
					micro.setMtView(mtView);
					micro.setMtImgLink(mtImgLink);
					// isShow was stored as 1 or 0, so only 1 maps to true.
					micro.setShow(isShow == 1);
					micro.setMemSex(memSex);
					micro.setMtClient(mtClient);
					micro.setMtLinkH(mtLinkH);
					micro.setMtLinkW(mtLinkW);
					micro.setSceName(sceName);
					micro.setAddressStr(addressStr);
					micro.setAddressLines(addressLines);
					micro.setCreateTime(createTime);
					micro.setStrTime(strTime);
					if(refreshTime != null&& refreshTime !=0 ) {

						try {
							// For a type outside 1 to 4 simdf is null, format throws, and the
							// catch leaves the refresh time unset while the row is still added.
							micro.setRefreshTime(simdf.format(new Date(refreshTime)));
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
					microtourList.add(micro);
				}
				MyLog.d("KOP", "getMicroTourByMicroTourType==list=>"+microtourList.size());
				return microtourList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 根据微兜宝类型读取该类型第一条微兜宝记录的刷新时间
	 * @param context
	 * @param microTourType
	 * @return
	 */
	public static long getMicroTourRefreshTimeByMicroTourType(final ContextWrapper context, final int microTourType)
	{
		String[] columnsNameStr={"refreshTime"};
		String where="type="+microTourType;
		String orderBy = null;
		String limit="1";
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;
		long rtcTime = 0; 
		try {
			// With no orderBy, limit 1 returns whichever row of that type SQLite yields first, not
			// necessarily the one with the newest refreshTime.
			c = logosDB.query("dalnovio_microtour", columnsNameStr, where, null, null, null, orderBy,limit);
			if(c != null) 
			{  
				// No row of that type returns 0, the same value as a query failure.
				if(c.getCount() <=0) {
					c.close();
					c = null;
					return 0;
				}
				if(!c.moveToFirst())
				{
					if(!c.isClosed()) 
						c.close();
					return rtcTime;
				}
				// Column 0 is refreshTime, the only column requested; it holds the epoch
				// milliseconds written by the save methods.
				rtcTime = c.getLong(0);
				return rtcTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return rtcTime;
	}
	
	/**
	 * 保存微兜宝参数加入上传池
	 * @param context
	 * @param temp
	 * @return
	 */
	public static long saveMicroTourInToUploadPool(final ContextWrapper context,final Map<String, Object> temp)
	{
		// A null or empty map returns 0 without touching the database, the same value used for
		// failure.
		if(temp == null || temp.size()==0)return 0;
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		logosDB.beginTransaction();
		long rowId=0;
		try
		{
			ContentValues c=new ContentValues();
			// Map keys differ from column names: uid goes to memId, attrId to sceId, pic to
			// filepath and Content to mtContent. Each value must be exactly the cast type, such as
			// a Long uid and an Integer attrId; a mismatch throws ClassCastException, the catch
			// sets rowId to 0 and the transaction rolls back.
			c.put("memId",(Long) temp.get("uid"));
			c.put("title",(String) temp.get("title"));
			c.put("sceId",(Integer) temp.get("attrId"));
			c.put("filepath",(String) temp.get("pic"));
			c.put("mtContent",(String) temp.get("Content"));
			c.put("latitude",(Double) temp.get("latitude"));
			c.put("longitude",(Double) temp.get("longitude"));
			c.put("addressLines",(String) temp.get("addressLines"));
			c.put("thirdbind",(String) temp.get("thirdbind"));
			// insertTime records when the entry joined the pool, in epoch milliseconds from the
			// device clock.
			c.put("insertTime",System.currentTimeMillis());
			c.put("tId",(Long) temp.get("tId"));
			// insert returns -1 for a rejected row without throwing, so the caller may see -1 as
			// well as 0 for a failed save.
			rowId=logosDB.insert("dalnovio_microtour_uploadPool", "", c);
			MyLog.d("KOP", "saveMicroTourInTo==insert==rowId=>"+rowId);
			logosDB.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
			rowId=0;
		}finally
		{
			try {
				logosDB.endTransaction();
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return rowId;
	}
	
	/**
	 * 获取上传池中的微兜宝上传参数
	 * @param context
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> getMicroTourParamInToUploadPool(final ContextWrapper context)
	{
		// _id is the pool row id; it is returned under the key _ID and is the value
		// deleteMicroTourParamInToUploadPoolById expects.
		String[] columnsNameStr={"_id","memId","title",
				"sceId","filepath","mtContent",
				"latitude","longitude","addressLines",
				"thirdbind","insertTime","tId"};
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;  
		try {
			c = logosDB.query("dalnovio_microtour_uploadPool", columnsNameStr, null, null, null, null, null);
			if(c != null) 
			{  
				// An empty pool returns null rather than an empty list.
				if(c.getCount() <=0) {
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
					return null;
				}
				
				ArrayList<HashMap<String, Object>> uploadPoolMicroTourList = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> temp=null;
				long id=0,memId=0,sceId=0,insertTime = 0,tId = 0;
				String title=null,filePath=null,content=null,addressLines=null,thirdbind=null;
				double latitude=0.0,longitude=0.0;
				while(c.moveToNext()) {
					temp = new HashMap<String, Object>();
					int columnindex1=c.getColumnIndex("_id");
					id=c.getLong(columnindex1);
					int columnindex2=c.getColumnIndex("memId");
					memId=c.getLong(columnindex2);
					int columnindex3=c.getColumnIndex("sceId");
					sceId=c.getLong(columnindex3);
					int columnindex0=c.getColumnIndex("title");
					title=c.getString(columnindex0);
					int columnindex4=c.getColumnIndex("filepath");
					filePath=c.getString(columnindex4);
					int columnindex5=c.getColumnIndex("mtContent");
					content=c.getString(columnindex5);
					int columnindex6=c.getColumnIndex("latitude");
					latitude=c.getDouble(columnindex6);
					int columnindex7=c.getColumnIndex("longitude");
					longitude=c.getDouble(columnindex7);
					int columnindex8=c.getColumnIndex("addressLines");
					addressLines=c.getString(columnindex8);
					int columnindex9=c.getColumnIndex("thirdbind");
					thirdbind=c.getString(columnindex9);
					int columnindex10=c.getColumnIndex("insertTime");
					insertTime=c.getLong(columnindex10);
					int columnindex11=c.getColumnIndex("tId");
					tId=c.getLong(columnindex11);
					// The output map uses the same keys saveMicroTourInToUploadPool reads, plus
					// _ID and insertTime; attrId comes back as a Long even though it was saved
					// from an Integer.
					temp.put("_ID", id);
					temp.put("uid", memId);
					temp.put("attrId", sceId);
					temp.put("title", title);
					temp.put("pic", filePath);
					temp.put("Content", content);
					temp.put("latitude", latitude);
					temp.put("longitude", longitude);
					temp.put("addressLines", addressLines);
					temp.put("thirdbind", thirdbind);
					temp.put("insertTime", insertTime);
					temp.put("tId", tId);
					uploadPoolMicroTourList.add(temp);
				}
				MyLog.d("KOP", "getMicroTourByMicroTourType==list=>"+uploadPoolMicroTourList.size());
				return uploadPoolMicroTourList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取上传池微兜宝记录总数
	 * @param context
	 * @return
	 */
	public static long getUploadPoolTotalNumber(final ContextWrapper context)
	{
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getReadableDatabase();
		Cursor cursor=null;
		try 
		{
			// count(*) yields exactly one row; 0 is returned both for an empty pool and for an
			// error.
			String sql="select count(*) from dalnovio_microtour_uploadPool";
			cursor=logosDB.rawQuery(sql, null);
			long result=0;
			if(cursor.moveToFirst())
				result=cursor.getLong(0);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			try {
				if(cursor != null&&!cursor.isClosed())
					cursor.close();
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0l;
	}
	
	/**
	 * 移除上传池中的微兜宝参数
	 * @param context
	 * @param id
	 */
	public static void deleteMicroTourParamInToUploadPoolById(final ContextWrapper context, final long id)
	{
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getReadableDatabase();
		try 
		{
			// SQLite column names are case-insensitive, so _ID matches the _id column read by
			// getMicroTourParamInToUploadPool.
			String sql="delete from dalnovio_microtour_uploadPool where _ID = ?";
			logosDB.execSQL(sql, new Object[]{id});
		} catch (Exception e) {
			e.printStackTrace();
		}finally
		{
			try {
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 存储我的旅行的列表
	 * @param traveList
	 * @param travelType
	 */
	public static void saveTravelList(final ContextWrapper context, final List<MyTravel> traveList, final int travelType)
	{
		// A null or empty list returns before the database is opened.
		if(traveList == null || traveList.size()==0)return;
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		// All travel inserts share one transaction, so an exception on any row rolls back the
		// whole list.
		logosDB.beginTransaction();
		try
		{
			MyTravel temp=null;
			ContentValues c=null;
			long rowId=0;
			for(int i=0,len=traveList.size();i<len;++i)
			{
				c=new ContentValues();
				temp=traveList.get(i);
				c.put("travelId", temp.getId());
				c.put("travelName", temp.getTravelName());
				c.put("memId",temp.getMemId());
				c.put("memName",temp.getMemName());
				// The original member picture is stored, and getTravelList hands it back through
				// setMemPic.
				c.put("memPic",temp.getOriginalMemPic());
				c.put("travelDescription",temp.getTravelDescription());
				// isEnd and isShow are Booleans stored as 1 or 0; the reader maps only 1 to true.
				c.put("isEnd",temp.isEnd());
				c.put("isShow",temp.isShow());
				c.put("mtCount",temp.getMtCount());
				c.put("mtCommCount",temp.getMtCommCount());
				c.put("mtPicCount",temp.getMtPicCount());
				c.put("travelDays",temp.getTravelDays());
				c.put("newMTPic",temp.getNewMTPic());
				c.put("newMTContent",temp.getNewMTContent());
				c.put("newMTid",temp.getNewMTid());
				c.put("newMTComCount",temp.getNewMTComCount());
				c.put("newMTSceName",temp.getNewMTSceName());
				c.put("modifyTime",temp.getModifyTime());
				c.put("createTime",temp.getCreateTime());
				c.put("strTime",temp.getStrTime());
				// travelType partitions the table the way type does for posts; getTravelList and
				// deleteTravelList filter on it.
				c.put("type", travelType);
				rowId=logosDB.insert("dalnovio_travel_table", "", c);
				MyLog.d("KOP", "saveTravelList==insert==rowId=>"+rowId);
			}
			logosDB.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			try {
				logosDB.endTransaction();
				logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取旅行列表
	 * @param context
	 * @param travelType
	 * @return
	 */
	public static List<MyTravel> getTravelList(final ContextWrapper context, final int travelType)
	{
		String[] columnsNameStr={"travelId","travelName","memId",
				"memName","memPic","travelDescription",
				"isEnd","isShow","mtCount",
				"mtCommCount","mtPicCount","travelDays",
				"newMTPic","newMTContent","newMTid",
				"newMTComCount","newMTSceName","modifyTime",
				"createTime","strTime"};
		// The type is concatenated into the clause, so only rows saved with this travelType are
		// read.
		String where="type="+travelType;
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;  
		try {
			c = logosDB.query("dalnovio_travel_table", columnsNameStr, where, null, null, null, null);
			if(c != null) 
			{  
				// No matching rows returns null rather than an empty list.
				if(c.getCount() <=0) {
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
					return null;
				}
				
				List<MyTravel> traveList = new ArrayList<MyTravel>();  
				MyTravel myTravel = null;
				long id=0,memId=0,newMTId=0;
				String travelName = null,memName=null,memPic=null,strTime=null,
						travelDescription = null,newMTPic = null,newMTContent = null,newMTSceName = null,modifyTime = null,createTime = null;
				int isEnd=0,isShow=0,mtCount=0,mtCommCount=0,mtPicCount=0,travelDays=0,newMTComCount=0;
				while(c.moveToNext()) {
					myTravel = new MyTravel();
					int columnindex0=c.getColumnIndex("travelId");
					id=c.getLong(columnindex0);
					int columnindex1=c.getColumnIndex("travelName");
					travelName=c.getString(columnindex1);
					int columnindex2=c.getColumnIndex("memId");
					memId=c.getLong(columnindex2);
					int columnindex3=c.getColumnIndex("memName");
					memName=c.getString(columnindex3);
					int columnindex4=c.getColumnIndex("memPic");
					memPic=c.getString(columnindex4);
					int columnindex5=c.getColumnIndex("travelDescription");
					travelDescription=c.getString(columnindex5);
					int columnindex6=c.getColumnIndex("isEnd");
					isEnd=c.getInt(columnindex6);
					int columnindex7=c.getColumnIndex("isShow");
					isShow=c.getInt(columnindex7);
					int columnindex8=c.getColumnIndex("mtCount");
					mtCount=c.getInt(columnindex8);
					int columnindex9=c.getColumnIndex("mtCommCount");
					mtCommCount=c.getInt(columnindex9);
					int columnindex10=c.getColumnIndex("mtPicCount");
					mtPicCount=c.getInt(columnindex10);
					int columnindex11=c.getColumnIndex("travelDays");
					travelDays=c.getInt(columnindex11);
					int columnindex12=c.getColumnIndex("newMTPic");
					newMTPic=c.getString(columnindex12);
					int columnindex13=c.getColumnIndex("newMTContent");
					newMTContent=c.getString(columnindex13);
					int columnindex14=c.getColumnIndex("newMTid");
					newMTId=c.getLong(columnindex14);
					int columnindex15=c.getColumnIndex("newMTComCount");
					newMTComCount=c.getInt(columnindex15);
					int columnindex16=c.getColumnIndex("newMTSceName");
					newMTSceName=c.getString(columnindex16);
					int columnindex17=c.getColumnIndex("modifyTime");
					modifyTime=c.getString(columnindex17);
					int columnindex18=c.getColumnIndex("createTime");
					createTime=c.getString(columnindex18);
					int columnindex19=c.getColumnIndex("strTime");
					strTime=c.getString(columnindex19);

					
					myTravel.setId(id);
					myTravel.setTravelName(travelName);
					myTravel.setMemId(memId);
					myTravel.setMemName(memName);
					myTravel.setMemPic(memPic);
					myTravel.setTravelDescription(travelDescription);
					myTravel.setEnd(isEnd == 1);
					myTravel.setShow(isShow == 1);
					myTravel.setMtCount(mtCount);
					myTravel.setMtCommCount(mtCommCount);
					myTravel.setMtPicCount(mtPicCount);
					myTravel.setTravelDays(travelDays);
					myTravel.setNewMTPic(newMTPic);
					myTravel.setNewMTContent(newMTContent);
					myTravel.setNewMTSceName(newMTSceName);
					myTravel.setNewMTid(newMTId);
					myTravel.setNewMTComCount(newMTComCount);
					myTravel.setModifyTime(modifyTime);
					myTravel.setCreateTime(createTime);
					myTravel.setStrTime(strTime);
					traveList.add(myTravel);
				}
				MyLog.d("KOP", "getTravelList==list=>"+traveList.size());
				return traveList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 删除我的旅行
	 * @param traveType
	 */
	public static void deleteTravelList(final ContextWrapper context, final int traveType)
	{
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		try
		{
			// A single-statement transaction: the delete is committed only if execSQL returns
			// without an exception, and endTransaction in finally rolls it back otherwise.
			logosDB.beginTransaction();
			String where="type="+traveType;
			// The type is concatenated into the SQL, so every travel row of that type is removed.
			String sql="delete from dalnovio_travel_table where "+where;
			logosDB.execSQL(sql);
			logosDB.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			if(logosDB!=null)
				try {
					logosDB.endTransaction();
					logosDB.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 获取本地保存的促销活动的简单信息（活动ID和版本号）
	 */
	public static List<PromotionSimple> getLocalPromotionSimple(final ContextWrapper context)
	{
		// The list is created before the query, but an empty result still returns null rather than
		// this list.
		List<PromotionSimple> promotionList =new ArrayList<PromotionSimple>();
		String[] columnsNameStr={"activityId"
								,"version"};
		String where="";
		
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;
		try {
			c = logosDB.query("promotion", columnsNameStr, where, null, null, null, null);
			if(c != null) 
			{  
				if(c.getCount() <=0) {
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
					return null;
				}
				
				while(c.moveToNext()) {
					PromotionSimple promotion = new PromotionSimple();
					int columnindex0=c.getColumnIndex("activityId");
					// activityId is read through getInt, so its value is limited to the int range
					// before being widened to long.
					long activityId=c.getInt(columnindex0);
					int columnindex1=c.getColumnIndex("version");
					int version=c.getInt(columnindex1);
					promotion.setId(activityId);
					promotion.setVersion(version);
					promotionList.add(promotion);
				}
				return promotionList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	
	/**
	 * 判断该促销活动是否存在
	 */
	public static boolean isPromotionExist(final ContextWrapper context,final long paramId)
	{
		String[] columnsNameStr={"activityId"};
		// Returns true as soon as getCount is positive; the finally block still closes the cursor
		// and database before the value reaches the caller.
		String where="activityId="+paramId;
		
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;
		try {
			c = logosDB.query("promotion", columnsNameStr, where, null, null, null, null);
			if(c != null) 
			{  
				if(c.getCount() <=0) 
				{
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
				}else
				{
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// false also covers a query error, not only a missing promotion.
		return false;
	}
	
	/**
	 * 存储促销信息
	 * @param promotion
	 */
	public static void savePromotion(final ContextWrapper context, final Promotion promotion)
	{
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		logosDB.beginTransaction();
		try
		{
			ContentValues c=new ContentValues();
			c.put("activityId", promotion.getId());
			c.put("type", promotion.getType());
			c.put("picUrl", promotion.getPicUrl());
			c.put("name", promotion.getName());
			c.put("effecttime", promotion.getEffectTime());
			c.put("expiretime", promotion.getExpireTime());
			
			// The scenic list is converted to ScenicSimpleTwo objects and stored as one JSON text
			// column; when conversion yields null the column is left out of this insert.
			List<ScenicSimpleTwo> simpleScenicList = DataUtil.convertScenicToScenicSimpleTwo(promotion.getScenicList());
			if(simpleScenicList != null){
				c.put("scenicList", JSONUtils.listToJSON(simpleScenicList));
			}
			c.put("version", promotion.getVersion());
			// isCancel is stored as 1 or 0, which the validity queries compare with iscancel= 0.
			c.put("iscancel", promotion.isCancel());
			// No existing-row check here; a second save with the same activityId relies on the
			// table schema to decide, while updatePromotion covers rewriting an existing one.
			long rowId=logosDB.insert("promotion", "", c);
			MyLog.d("KOP", "savePromotionList==insert==rowId=>"+rowId);
			logosDB.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			if(logosDB!=null)
				try {
					logosDB.endTransaction();
					logosDB.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 更新促销信息
	 * @param promotion
	 */
	public static void updatePromotion(final ContextWrapper context, final Promotion promotion)
	{
		long activityId = promotion.getId();
		// Every row with this activityId is overwritten; when the converted scenic list is null
		// the old scenicList keeps its value because that column is not in c.
		String where="activityId="+activityId;
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		logosDB.beginTransaction();
		try
		{
			ContentValues c=new ContentValues();
			c.put("activityId", promotion.getId());
			c.put("type", promotion.getType());
			c.put("picUrl", promotion.getPicUrl());
			c.put("name", promotion.getName());
			c.put("effecttime", promotion.getEffectTime());
			c.put("expiretime", promotion.getExpireTime());
			
			List<ScenicSimpleTwo> simpleScenicList = DataUtil.convertScenicToScenicSimpleTwo(promotion.getScenicList());
			if(simpleScenicList != null){
				c.put("scenicList", JSONUtils.listToJSON(simpleScenicList));
			}
			c.put("version", promotion.getVersion());
			c.put("iscancel", promotion.isCancel());
			// update returns the affected row count, logged under the name rowId; 0 means no row
			// had this activityId and nothing is inserted instead.
			long rowId=logosDB.update("promotion", c, where, null);
			MyLog.d("KOP", "savePromotionList==update==rowId=>"+rowId);
			logosDB.setTransactionSuccessful();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			if(logosDB!=null)
				try {
					logosDB.endTransaction();
					logosDB.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
	}
	
	/**
	 * 清除已过期的促销信息
	 */
	public static void clearExpireLocalPromotion(final ContextWrapper context){
		String[] columnsNameStr={"activityId"};
		// SQLite's date('now') is in UTC, and date() of an expiretime it cannot parse is NULL, so
		// such rows never match and stay; a promotion expiring today is not removed yet because
		// the comparison is strict.
		String where= "date('now') > date(expiretime) ";
		
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;
		try {
			c = logosDB.query("promotion", columnsNameStr, where, null, null, null, null);
			if(c != null) 
			{  
				// Each matching id is deleted with its own statement while the cursor is still
				// open; no transaction wraps these deletes, so each takes effect on its own.
				if(c.getCount() >0)
				{
					long activityId = 0;
					while(c.moveToNext()) 
					{
						int columnindex0=c.getColumnIndex("activityId");
						activityId=c.getInt(columnindex0);
						where="activityId="+activityId;
						logosDB.delete("promotion", where, null);
					}
				}else
				{
					c.close();
					if(logosDB!=null)logosDB.close();
				}
				// The return inside try still runs finally, which closes the cursor and database
				// in both branches.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取本地保存的促销活动的图片url,返回过期了的促销的url除外
	 */
	public static Vector<String> getPicurlOfNotExpirePromotion(final ContextWrapper context)
	{
		Vector<String> picUrlList =new Vector<String>();
		String[] columnsNameStr={"picUrl"};
		// Strictly after today and not cancelled, so a promotion on its last day is left out here
		// although getLocalValidPromotion still returns it.
		String where= "date(expiretime) > date('now') AND iscancel= 0";  //未过期
		
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;
		try {
			c = logosDB.query("promotion", columnsNameStr, where, null, null, null, null);
			if(c != null) 
			{  
				if(c.getCount() <=0) {
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
					return null;
				}
				// URLs are collected in cursor order; equal URLs from different promotions are
				// kept.
				while(c.moveToNext()) 
				{
					int columnindex0=c.getColumnIndex("picUrl");
					String picUrl=c.getString(columnindex0);
					picUrlList.add(picUrl);
				}
				return picUrlList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 获取有效期内的促销活动
	 */
	public static List<Promotion> getLocalValidPromotion(final ContextWrapper context)
	{
		String[] columnsNameStr={ "activityId"
								,"type"
								,"picUrl"
								,"effecttime"
								,"expiretime"
								,"scenicList"
								,"version"
								,"iscancel"
								,"name"};
		// between is inclusive on both ends, so a promotion counts as valid on its first and last
		// day; both dates must be in a form SQLite's date() accepts or the row is excluded.
		String where= "date('now') between date(effecttime) AND date(expiretime) AND iscancel= 0";  //未过期
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;
		try {
			c = logosDB.query("promotion", columnsNameStr, where, null, null, null, null);
			if(c != null) 
			{  
				if(c.getCount() <=0) {
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
					return null;
				}
				List<Promotion> promotionList = new ArrayList<Promotion>();
				while(c.moveToNext()) 
				{
					Promotion promotion = new Promotion();
					int columnindex0=c.getColumnIndex("activityId");
					// Read through getInt like in getLocalPromotionSimple, so the id is limited to
					// the int range.
					long activityId=c.getInt(columnindex0);
					int columnindex1=c.getColumnIndex("type");
					int type=c.getInt(columnindex1);
					int columnindex2=c.getColumnIndex("effecttime");
					String effectTime=c.getString(columnindex2);
					int columnindex3=c.getColumnIndex("expiretime");
					String expireTime=c.getString(columnindex3);
					int columnindex4=c.getColumnIndex("picUrl");
					String picUrl=c.getString(columnindex4);
					int columnindex5=c.getColumnIndex("name");
					String name=c.getString(columnindex5);
					int columnindex6=c.getColumnIndex("scenicList");
					String senicList=c.getString(columnindex6);
					int columnindex7=c.getColumnIndex("version");
					int version=c.getInt(columnindex7);
					int columnindex8=c.getColumnIndex("iscancel");
					int isCancel=c.getInt(columnindex8);
					promotion.setId(activityId);
					promotion.setPicUrl(picUrl);
					promotion.setName(name);
					promotion.setType(type);
					promotion.setEffectTime(effectTime);
					promotion.setExpireTime(expireTime);
					promotion.setVersion(version);
					promotion.setCancel(isCancel == 1);//未删除
					
					//将JSON转化为List
					ProductJson<ArrayList<ScenicSimpleTwo>> s = new ProductJson<ArrayList<ScenicSimpleTwo>>();
					// The anonymous TypeToken subclass keeps the ArrayList<ScenicSimpleTwo> type
					// at run time, which toList needs to rebuild the list from the JSON written by
					// savePromotion.
					Type t = new TypeToken<ArrayList<ScenicSimpleTwo>>(){}.getType();
					List<ScenicSimpleTwo> simpleScenicList = s.toList(senicList, t);
					
					// The stored simple entries are turned back into the full scenic type through
					// DataUtil before being set on the promotion.
					promotion.setScenicList(DataUtil.convertScenicSimpleTwoToScenic(simpleScenicList));
					
					promotionList.add(promotion);
				}
				return promotionList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	
	/**
	 * 通过促销ID获取景点列表
	 * @param paramId
	 * @return
	 */
	public static List<ScenicSimpleTwo> getScenicListByPromotionId(final ContextWrapper context,final long paramId)
	{
		String[] columnsNameStr={"activityId","scenicList"};
		// The id is concatenated into the clause as a plain number.
		String where="activityId="+paramId;
		MicroTourDBOpenHelper logos=new MicroTourDBOpenHelper(context);
		SQLiteDatabase logosDB=logos.getWritableDatabase();
		Cursor c = null;
		try {
			c = logosDB.query("promotion", columnsNameStr, where, null, null, null, null);
			if(c != null) 
			{  
				if(c.getCount() <=0) {
					c.close();
					c = null;
					if(logosDB!=null)
						logosDB.close();
					return null;
				}
				
				// Only the first matching row is used: the loop returns on its first pass, so
				// further rows with the same activityId are ignored.
				while(c.moveToNext()) 
				{
					int columnindex=c.getColumnIndex("scenicList");
					String senicList=c.getString(columnindex);
					
					//将JSON转化为List
					ProductJson<ArrayList<ScenicSimpleTwo>> s = new ProductJson<ArrayList<ScenicSimpleTwo>>();
					Type t = new TypeToken<ArrayList<ScenicSimpleTwo>>(){}.getType();
					List<ScenicSimpleTwo> simpleScenicList = s.toList(senicList, t);
					// The ScenicSimpleTwo list is returned as parsed, without the DataUtil
					// conversion used in getLocalValidPromotion.
					return simpleScenicList;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try {
				if(c != null && !c.isClosed())c.close();
				if(logosDB!=null)
					logosDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// null covers no matching row and a query or JSON error alike.
		return null;
	}
}
