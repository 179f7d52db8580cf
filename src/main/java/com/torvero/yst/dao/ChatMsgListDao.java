/*
 * Stores and reads chat messages in the ChatMsgList table, with most queries limited to rows whose
 * myUID is the current user from getUserNo(). insertRecMsg and insertSendMsg build each row: they
 * look up the last message between the two users to work out timing values, classify the message
 * kind, and call insertToDb, which skips any msgId already stored. They then refresh the
 * last-message summary kept by ServiceUsersDao or ChatUserListDao. Later calls flip sendOK, hasRec
 * and hasRead by msgId, and the resend helpers look for the earliest outgoing rows still unread or
 * unacknowledged. getData pages through one conversation and returns it oldest first.
 */
package com.torvero.yst.dao;

import android.content.Context;
import android.util.Log;

import com.torvero.yst.dao.beans.ChatMsgBean;
import com.norvotor.xmpp.db.Yst_Pager;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.xmpp.ChatProtocol;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天记录数据库操作
 */
public class ChatMsgListDao extends Yst_BaseDao {

	public static final String TABLE_NAME="ChatMsgList";
	/**
	 * Column list handed to the base class; insertToDb uses its own list, which leaves out
	 * isGoods.
	 */
	public static final String FIELDS="myUID,msgId,sendUser,recUser,message, type, sendOK, hasRec, hasRead, diffTime,soundTime,imgSoundType, modifyDate, sumTime, isGoods, fromMD5User, toMD5User ";

	public ChatMsgListDao(Context context){
		super(context,TABLE_NAME,FIELDS);
		dao_serviceusers=new ServiceUsersDao(context);
		dao_chatuserlist=new ChatUserListDao(context);
	}
	private ServiceUsersDao    dao_serviceusers;
	private ChatUserListDao dao_chatuserlist;

	/**
	 * Overrides the base class hook with an empty body.
	 */
	@Override
	public void exec() throws Exception {

	}

	/**
	 * 接管 服务号 收到的消息
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param msgId
	 * @param fromMD5User
	 * @param toMD5User
	 * @return
	 */
	public boolean insertRecMsg( 
			String sendUser, 
			String recUser, 
			String message, 
			String msgId,
			String fromMD5User,
			String toMD5User ){

		// sumTime adds up the gaps in a run of closely spaced messages. Example: last sumTime 100
		// and diffTime 30 give 130; a gap over 60 seconds, or a total over 300, resets it to 0.
		int sumTime=getLastSumTime(sendUser,recUser);
		int diffTime=getDiffTime(sendUser,recUser);
		// Kind 2 is audio, so only audio messages get a play time read from the message text.
		int imgSoundType=this.getSoundTypeValue(message);
		int soundTime=0;
		if(imgSoundType==2)
			soundTime=getAudioPlayTime(message);

		sumTime+=diffTime;
		if(diffTime >60)
			sumTime=0;
		if(sumTime > 5*60 )
			sumTime=0;

		debug("  diff time:" +diffTime + "/" + sumTime);

		// Type 2 marks a received row; insertSendMsg writes 1, and getNoReadMsg filters on type=2.
		int type=2;
		String modifyDate=DateUtils.formatDateTime(DateUtils.now(),DateUtils.PATTERN);
		boolean res= insertToDb(sendUser, recUser,  message,  type, 
				!( ChatProtocol.isImgFile( message) ), //图片没有发送完成，不能设置为发送完成
				modifyDate,0,
				msgId,diffTime,soundTime,imgSoundType,sumTime,fromMD5User,toMD5User);

		// With no fromMD5User the sender is handled as a service account; otherwise the chat user
		// summary is updated only if that pair already has a row.
		if( isEmpty(fromMD5User) ){
			dao_serviceusers.updateLastMsg(sendUser,message,1);
		}else{
			if( dao_chatuserlist.existsOpID(fromMD5User,toMD5User) ){
				dao_chatuserlist.updateLastMsg( fromMD5User,toMD5User, message, 1);
			}
		}

		// res is false when the msgId was already stored, but the summary updates above still run.
		return res;
	}




	/**
	 * 发送消息
	 * ================================================
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param msgId
	 * @param sendOK
	 * @param subject
	 */
	public void insertSendMsg( 
			String sendUser, 
			String recUser, 
			String message, 
			String msgId,
			boolean sendOK,
			String subject  ){

		int sumTime=getLastSumTime(sendUser,recUser);
		int diffTime=getDiffTime(sendUser,recUser);
		int imgSoundType=this.getSoundTypeValue(message);
		int soundTime=0;
		// Same timing and kind rules as insertRecMsg; see the sumTime trace there.
		if(imgSoundType==2) soundTime=getAudioPlayTime(message);

		sumTime+=diffTime;
		if(diffTime >60) sumTime=0;
		if(sumTime > 5*60 ) sumTime=0;


		debug("  diff time:" +diffTime + "/" + sumTime);
		
		
		// subject must be non-null; "abc_def" gives "abc" and "def", and a subject with no
		// underscore, or one starting with it, gives two empty strings.
		String myMD5User=this.getFromUID(subject);
		String toMD5User=this.getToUID(subject);

		int type=1;
		String modifyDate=DateUtils.formatDateTime(DateUtils.now(),DateUtils.PATTERN);
		 insertToDb(sendUser, recUser,  message,  type, 
				 sendOK,
				modifyDate,0,
				msgId,diffTime,soundTime,imgSoundType,sumTime,myMD5User,toMD5User);
 

		 // Both summaries are updated with flag 0 whatever the subject held, then listeners are
		 // told about the change.
		 dao_serviceusers.updateLastMsg(recUser,message,0);
		 dao_chatuserlist.updateLastMsg( toMD5User, myMD5User, message, 0);

		//通知消息变化
		ListenerManager.getInstance().notiChg_MsgChg(
				recUser, 
				toMD5User, 
				message, 
				"0" );
		 

	}


	/**
	 * 获取 fromMD5User  
	 * @param subject
	 * @return
	 */
	private String getFromUID( String subject){
		// Text before the first underscore; indexOf must be above 0, so "_x" yields "". Example:
		// "a_b_c" gives "a".
		return   subject.indexOf("_")>0 ?  
				subject.substring( 0                , subject.indexOf("_") )
				:"";
	}
	
	/**
	 * 获取 toMD5User  
	 * @param subject
	 * @return
	 */
	private String getToUID( String subject){
		// Text after the first underscore, so "a_b_c" gives "b_c".
		return  
				subject.indexOf("_")>0 ?  
				subject.substring( 1 + subject.indexOf("_")   )
				:"";
	}




	/**
	 * 插入到数据库
	 * ==================================================
	 * @param sendUser
	 * @param recUser
	 * @param message
	 * @param type
	 * @param sendOK
	 * @param modifyDate
	 * @param hasRead
	 * @param msgId
	 * @param diffTime
	 * @return
	 */
	public  boolean  insertToDb(
			String sendUser, 
			String recUser, 
			String message, 
			int type, 
			boolean sendOK,
			String modifyDate, 
			int hasRead, 
			String msgId,
			int diffTime,
			int soundTime,
			int imgSoundType,
			int sumTime,
			String fromMD5User,
			String toMD5User){

		// Returns false for a duplicate msgId within the current user or when insertFieldValue
		// fails.
		boolean isSucess=false;

		if(  !existsMsgId(msgId)  ){

			// The values in objs must follow this column order exactly; sendOK is stored as 1 or 0
			// and hasRec always starts at 0.
			String fields="myUID,msgId,sendUser, recUser, message , type, sendOK, hasRec, hasRead, diffTime, soundTime, imgSoundType, modifyDate, sumTime, fromMD5User, toMD5User";
			Object  [] objs={ 
					getUserNo(), 
					msgId,
					sendUser,recUser, message, type,  
					iif(sendOK,1,0) ,0,hasRead, diffTime,soundTime,imgSoundType,modifyDate ,sumTime,
					fromMD5User+"",toMD5User+""
			};
			isSucess=  insertFieldValue(fields, objs);
		}else{
			error("_______________>>>>>>>>出现相同id的信息:"+message+"," + msgId);
		}

		return isSucess; 
	}

	/**
	 * 是否用户已经有过 对话
	 * @param uid
	 * @return
	 */
	public boolean  existsUsername(String uid ){

		// True when any row of the current user has uid as sender or receiver; sqlStr doubles
		// single quotes so the value stays inside its literal.
		String sql="Select * from ChatMsgList Where myUID='"+getUserNo()+"'  and (sendUser='"+sqlStr(uid)+"' or recUser='"+sqlStr(uid)+"') ";
		String  res= getValue( sql );
		return  !isEmpty(res);

	}
	/**
	 * 是否 存在 信息 id 
	 * @param msgId
	 * @return
	 */
	public boolean  existsMsgId(String msgId ){

		String sql="Select * from ChatMsgList Where myUID='"+getUserNo()+"'  and msgId='"+sqlStr(msgId)+"' limit 1";
		String  res= getValue( sql );
		return  !isEmpty(res);

	}


	/**
	 * 错误操作
	 * @param msgId
	 * @return
	 */
	public boolean  updateErrorMsg(String msgId ){
		// Returns true whenever execSQL does not throw, even if no row matched.
		String sql="Update ChatMsgList set sendOK=0  Where myUID='"+getUserNo()+"' and msgId=? ";
		boolean  res=false;

		try{
			execSQL(sql, new String[]{ msgId });
			res=true;
		}catch(Exception err){
			error(err);
		}

		return res;
	}

	/**
	 * 从服务器同步成功，更新数据库，不能再重发！
	 * @param msgId
	 */
	public void   updateSucessMsgToDb(String msgId ){
		// Marks the row as received and sent, so the resend queries no longer pick it up.
		String sql="Update ChatMsgList set hasRec=1,sendOK=1 Where msgId=? ";
		try{
			execSQL(sql, new String[]{ msgId });
		}catch(Exception err){
			error(err);
		}  
	}
	
	/**
	 * 从服务器同步成功，更新数据库，不能再重发！
	 * @param msgId
	 */
	public void   updateSucessMsgToDb(String msgId ,String message ){
		// Same as the overload above, and also replaces the stored message text.
		String sql="Update ChatMsgList set hasRec=1,sendOK=1,message=? Where msgId=? ";
		try{

			execSQL(sql, new String[]{  message, msgId  }  );
		}catch(Exception err){
			error(err);
		}  
	}

	/**
	 * Returns true unless execSQL throws; a msgId with no row still counts as success.
	 */
	public boolean  updateHasRec(String msgId ){
		String sql="Update ChatMsgList set hasRec=1 Where msgId=? ";
		boolean  res=false;
		try{
			execSQL(sql, new String[]{ msgId });
			res=true;
		}catch(Exception err){
			error(err);
		}

		return res;

	}

	/**
	 * 更新发送状态
	 * @param msgId
	 */
	public void  updateSendStatus(String msgId ){
		String sql="Update ChatMsgList set sendOK=1 Where msgId=? ";
		try{
			execSQL(sql, new String[]{ msgId });
		}catch(Exception err){
			error(err);
		} 

	}
	/**
	 * 更新已读状态，msgId 为 "0" 时全部设为已读
	 * @param msgId
	 */
	public void  updateReadStatus(String msgId,int hasRead ){
		// msgId "0" switches to marking every unread row of the current user as read.
		String sql="Update ChatMsgList set hasRead=1 Where myUID='"+getUserNo()+"' and msgId='"+sqlStr(msgId)+"' ";
		if( "0".equals(msgId)  )
			sql="Update ChatMsgList set hasRead=1 Where myUID='"+getUserNo()+"' and hasRead=0 ";
		try{
			execSQL(sql);
		}catch(Exception err){
			error(err);
		} 

	}


	/**
	 * 未读消息
	 * @return
	 */
	public ArrayList<HashMap<String,String>> getNoReadMsg(String chatToUserNo ){

		// Unread received rows from the given peer to the current user, returning only _id and
		// msgId.
		String sql="Select _id,msgId from ChatMsgList " +
				"Where myUID='"+getUserNo()+"'   and type=2 and hasRead=0 and sendUser='"+sqlStr(chatToUserNo)+"' and recUser='"+getUserNo()+"' ";
		return findList( sql );

	}

	/**
	 * 检查是否需要重发消息，返回最小的未读消息 _id，不需要时返回 null
	 * @param chatToUserNo
	 */
	public String chkNeedResendMsg(String chatToUserNo ){

		// Finds the smallest _id among outgoing rows to this peer that are still unread.
		String sql="Select min(_id) from ChatMsgList "+
				"Where myUID='"+getUserNo()+"' "+
				"and type=1   "+ 
				"and hasRead=0 "+
				"and sendUser='"+ getUserNo() +"'  "+//查找
				"and recUser='"+sqlStr(chatToUserNo)+"' "+//回复这个人的所有未读消息
				"limit 20";
		String minId=getValue(sql);
		debug( minId );

		if(isEmpty(minId)){
			return null;
		}

		//未回复的消息，跟着最后一条回复消息 之间 查找数据，如果存在，就回复
		sql="Select * from ChatMsgList Where myUID='"+getUserNo()+"' and _id>"+minId+"  and sendUser='"+sqlStr(chatToUserNo)+"' and recUser='"+getUserNo()+"' ";

		// Any reply from the peer after that row means the earlier unread messages are returned as
		// needing a resend. Example: mine at _id 10 unread, peer's at 12, result "10".
		String res= getValue(sql);
		if( isNotEmpty(res) ){
			return minId ;
		}



		// Otherwise a later outgoing row already read also makes minId the answer; with neither,
		// null is returned.
		sql="Select * from ChatMsgList Where myUID='"+getUserNo()+"' and _id>"+minId+" and sendUser='"+getUserNo()+"' and recUser='"+sqlStr(chatToUserNo)+"' and hasRead=1 ";

		res= getValue(sql);
		if( isNotEmpty(res) ){
			return minId ;
		}


		return null;
	}

	/**
	 * Up to 20 unread outgoing rows to the peer, starting at the minId found by chkNeedResendMsg.
	 */
	public ArrayList<HashMap<String,String>> getNeedResendMsg(String chatToUserNo ,String minId ){

		//未回复的消息，跟着最后一条回复消息 之间 查找数据，如果存在，就回复
		String sql="Select * from ChatMsgList " +
				"Where myUID='"+getUserNo()+"' " +
				"and _id>='"+sqlStr(minId)+"'  " +
				""
				+ "and type=1 "+ 
				"and hasRead=0 "+
				"and sendUser='"+getUserNo()+"'  "+//查找
				"and recUser='"+sqlStr(chatToUserNo)+"' "+//回复这个人的所有未读消息
				"limit 20" ;

		return findList( sql );

	}



	public void clearAllMsg(){
		// Deletes only the current user's rows.
		String sql="Delete from ChatMsgList  Where myUID='"+getUserNo()+"' ";
		try{
			execSQL(sql);
		}catch(Exception err){
			error(err);
		}
	}







	/**
	 * Variant keyed on hasRec instead of hasRead; ifnull treats a NULL hasRec as not yet received.
	 */
	public ArrayList<HashMap<String,String>> getNeedResendMsg(String chatToUserNo  ){

		//未回复的消息，跟着最后一条回复消息 之间 查找数据，如果存在，就回复
		String sql="Select min(_id) from ChatMsgList " +
				"Where myUID='"+getUserNo()+"' " +
				" and sendUser='"+getUserNo()+"' "+ 				
				" and recUser='"+sqlStr(chatToUserNo)+"' "+
				" and ifnull(hasRec,0)=0 ";
		

		String minId=getValue(sql);
		debug( minId );
		// Callers get null, not an empty list, when nothing is unacknowledged.
		if( isEmpty(minId)) return null; 
		
		sql="Select * from ChatMsgList " +
		"Where myUID='"+getUserNo()+"' " +
		"and _id>="+minId+" " +
		"and sendUser='"+getUserNo()+"' "+ 				
		"and recUser='"+sqlStr(chatToUserNo)+"' "+
		"and ifnull(hasRec,0)=0 "+  
		"limit 20" ;

		return findList( sql );

	}



	/**
	 * 消息的类型  0_文本 1_图片  2_音频  3_地图  4_视频
	 * @param message
	 * @return
	 */
	private int getSoundTypeValue(String message) {
		// Checks run in the order image, audio, map, video and the first match wins; anything else
		// is 0, plain text.
		int imgSoundType=0;
		if(ChatProtocol.isImgFile(message)){
			imgSoundType=1;
		}else if( ChatProtocol.isAudioFile(message)){
			imgSoundType=2;
		}else if(ChatProtocol.isMapPos(message)){
			imgSoundType=3;
		}else if( ChatProtocol.isVideoFile(message)){
			imgSoundType=4;
		}
		return imgSoundType;
	}

	/**
	 * Seconds since the last message between the two users in either direction; 9999 when there is
	 * none or the date will not parse, which is over 60 and so resets sumTime.
	 */
	public int getDiffTime(String sendUser, String recUser) {
		String sLastDate =getLastDate(sendUser,recUser);
		if(isEmpty(sLastDate)) return 9999;

		Date _lastDate=null;	
		try
		{
			_lastDate=DateUtils.parseDateTime(sLastDate);
		}catch(ParseException e)
		{
			error(e);
			return 9999;
		}


		long diff=DateUtils.getDiffSecond( DateUtils.now(),_lastDate );
		return (int)diff;
	}

	/**
	 * Latest row by _id for the pair in either direction, not the latest modifyDate.
	 */
	private String getLastDate(String sendUser, String recUser) {
		String sql="Select modifyDate from ChatMsgList " +
				"Where myUID='"+getUserNo()+"'  " +
				"and ( " +
				"(sendUser='"+sqlStr(sendUser)+"' and recUser='"+sqlStr(recUser)+"') " +
				"    or (recUser='"+sqlStr(sendUser)+"' and sendUser='"+sqlStr(recUser)+"')  " +
				" )   " +
				"order by _id desc limit 1";
		return  getValue( sql );
	}

	/**
	 * Returns 0 when the pair has no row or sumTime is empty; a non-numeric value makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int getLastSumTime(String sendUser, String recUser) {
		String sql="Select sumTime from ChatMsgList " +
				"Where myUID='"+getUserNo()+"'  " +
				"and ( " +
				"(sendUser='"+sqlStr(sendUser)+"' and recUser='"+sqlStr(recUser)+"') " +
				"    or (recUser='"+sqlStr(sendUser)+"' and sendUser='"+sqlStr(recUser)+"')  " +
				" )   " +
				"order by _id desc limit 1";
		String value= getValue( sql );
		if( value==null || value.length() ==0 ) return 0;
		return Integer.valueOf(value);
	}



	/**
	 * Returns 0 when the message carries no play time or it fails to parse.
	 */
	private int getAudioPlayTime(String msg) {
		int time=0;
		String res= ChatProtocol.getAudioTimes(msg);
		if( !isEmpty(res))
			try{
				time=Integer.valueOf(res);
			}catch(Exception e){
				Lg.error(e);
			}  

		return time;
	}

	private int iif(boolean b ,int v1,int v2){
		if(b ) return v1;
		return v2;
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null stays null.
	 */
	private String sqlStr(String value){
		return value==null ? null : value.replace("'", "''");
	}


	//====================================分页查找操作
	public int mPageSize=20;
	/**
	 * 获取 数据
	 * @param toChatUserNo   目标 用户名
	 * @param toMD5ID        目标 MD5 id
	 * @param pageIndex
	 * @return  List<ChatMsgBean>
	 */
	public List<ChatMsgBean> getData( String toChatUserNo ,String toMD5ID, int pageIndex   ){
		// Without an MD5 id the conversation is matched by user names, otherwise by MD5 ids
		// against getMyMD5UID().
		List<ChatMsgBean> res=new ArrayList<ChatMsgBean>();

		 String sqlWhere=""; 
		 
		 if( isEmpty( toMD5ID )  ){
			 // Leaves out messages starting with {"data", {"position": or {"p":, equal to
			 // {"type":"hello"}, starting with "<" or ending with ">".
			 sqlWhere="message not like '{\"data\"%' and message not like '{\"type\":\"hello\"}' and message not like '{\"position\":%' and message not like '{\"p\":%' and message not like '<%' and message not like '%>' and myUID='"+getUserNo()+"' and   ( ( sendUser='"+sqlStr(toChatUserNo)+"' and recUser='"+getUserNo()+"' ) or    ( recUser='"  +  sqlStr(toChatUserNo) +"' and sendUser='"+getUserNo()+"') ) ";
			 }else{
				 sqlWhere="myUID='"+getUserNo()+"' and   ( ( fromMD5User='"+ sqlStr(toMD5ID) +"' and toMD5User='"+getMyMD5UID()+"' ) or    ( toMD5User='"  +  sqlStr(toMD5ID) +"'  and fromMD5User='"+getMyMD5UID()+"') ) ";
			 }
		 
		// Built for each call, so every page reads the peer and mPageSize asked for.
		Yst_Pager pager=new Yst_Pager(TABLE_NAME,"_id",sqlWhere,"_id desc",mPageSize);


		String sql =pager.getSql(pageIndex);
		Log.e("chatdbg", "pager:"+sql);

		// Rows come back newest first from the pager's "_id desc" order.
		List<HashMap<String, String>> list= this.findList(sql);



		for(HashMap<String, String> maps:list){

			String message=db.getFieldValue(maps, "message");

			String _id=db.getFieldValue(maps, "_id");
			String msgId=db.getFieldValue(maps, "msgId");
			String sendUser=db.getFieldValue(maps, "sendUser");
			String recUser=db.getFieldValue(maps, "recUser");
			String type=db.getFieldValue(maps, "type");
			String sendOK=db.getFieldValue(maps, "sendOK");
			String diffTime=db.getFieldValue(maps, "diffTime");
			String sumTime=db.getFieldValue(maps, "sumTime");
			String imgSoundType=db.getFieldValue(maps, "imgSoundType");
			String soundTime=db.getFieldValue(maps, "soundTime");
			String modifyDate=db.getFieldValue(maps, "modifyDate");
			String isGoods=db.getFieldValue(maps, "isGoods");

			String fromMD5User=db.getFieldValue(maps, "fromMD5User");
			String toMD5User=db.getFieldValue(maps, "toMD5User");

			// An empty sumTime becomes 0, and hasRead is always set to 0 in the bean.
			int iSumTime=0;
			if( isNotEmpty(sumTime) )
				iSumTime=Integer.valueOf( sumTime  );

			res.add( new ChatMsgBean(strToInt(_id), msgId, sendUser, recUser, message, strToInt(type), strToInt(sendOK),
					strToInt(diffTime),  strToInt(imgSoundType),
					strToInt(soundTime),modifyDate,0, iSumTime, strToInt(isGoods), fromMD5User, toMD5User) );
		}

		// Re-sorts the page oldest first; _id values are row ids, so the subtraction suits them.
		Collections.sort(res, new Comparator<ChatMsgBean>() {  
			@Override  
			public int compare(ChatMsgBean c1, ChatMsgBean c2) {  
				return c1._id - c2._id;   
			}  
		});  

		Log.e("chatdbg", "findList:"+res.size());
		return res;
	}




	/**
	 * 获取 最后一条信息
	 * @param toChatUserNo   目标 用户名
	 * @param toMD5ID        目标 MD5 id
	 * @return  ChatMsgBean
	 */
	public ChatMsgBean getLastBean( String toChatUserNo ,String toMD5ID   ){
		// Stays null when the conversation has no rows; this filter has none of the message
		// exclusions used in getData.
		ChatMsgBean res=null;

		String sqlWhere="";

		if( isEmpty( toMD5ID )  ){
			sqlWhere="myUID='"+getUserNo()+"' and   ( ( sendUser='"+sqlStr(toChatUserNo)+"' and recUser='"+getUserNo()+"' ) or    ( recUser='"  +  sqlStr(toChatUserNo) +"'  and sendUser='"+getUserNo()+"') ) ";
		}else{
			sqlWhere="myUID='"+getUserNo()+"' and   ( ( fromMD5User='"+ sqlStr(toMD5ID) +"' and toMD5User='"+getMyMD5UID()+"' ) or    ( toMD5User='"  +  sqlStr(toMD5ID) +"'  and fromMD5User='"+getMyMD5UID()+"') ) ";
		}


		// Newest row by _id for the conversation, so the loop below runs at most once.
		String sql="Select * from ChatMsgList where "+sqlWhere+" order by _id desc limit 1";

		List<HashMap<String, String>> list= this.findList(sql);
 
		for(HashMap<String, String> maps:list){

			String _id=db.getFieldValue(maps, "_id");
			String msgId=db.getFieldValue(maps, "msgId");
			String sendUser=db.getFieldValue(maps, "sendUser");
			String recUser=db.getFieldValue(maps, "recUser");
			String message=db.getFieldValue(maps, "message");
			String type=db.getFieldValue(maps, "type");
			String sendOK=db.getFieldValue(maps, "sendOK");
			String diffTime=db.getFieldValue(maps, "diffTime");
			String sumTime=db.getFieldValue(maps, "sumTime");
			String imgSoundType=db.getFieldValue(maps, "imgSoundType");
			String soundTime=db.getFieldValue(maps, "soundTime");
			String modifyDate=db.getFieldValue(maps, "modifyDate");
			String isGoods=db.getFieldValue(maps, "isGoods");

			String fromMD5User=db.getFieldValue(maps, "fromMD5User");
			String toMD5User=db.getFieldValue(maps, "toMD5User");

			int iSumTime=0;
			if( isNotEmpty(sumTime) )
				iSumTime=Integer.valueOf( sumTime  );

			res= new ChatMsgBean(strToInt(_id), msgId, sendUser, recUser, message, strToInt(type), strToInt(sendOK),
					strToInt(diffTime),  strToInt(imgSoundType),
					strToInt(soundTime),modifyDate,0, iSumTime, strToInt(isGoods), fromMD5User, toMD5User) ;
		}

		return res ;
	}



}
