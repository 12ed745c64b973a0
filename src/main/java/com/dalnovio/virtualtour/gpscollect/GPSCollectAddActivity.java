/*
 * Collects a point entry. The starting intent's extras supply a longitude and latitude, which
 * prefill the name and URL fields. On a button click the three fields are first appended as one
 * line to a text file on external storage, then inserted as a row through GPSCollectDBHelper, and
 * then the query activity opens. WriteSettings separately replaces the content of a private app
 * file with a given string and reports the outcome in a toast.
 */
package com.dalnovio.virtualtour.gpscollect;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnovio.virtualtour.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class GPSCollectAddActivity extends Activity {

	private EditText nameEditText;
	private EditText urlEditText;
	private EditText descEditText;
	private Button addButton;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_add);
        setTitle("添加GPS信息");
        
        //取得Intent对应的Bundle
        Intent intent =getIntent();
        // The intent must carry extras; getDouble then yields 0.0 for any missing key.
        Bundle bundle=intent.getExtras();       
        Double longitude=bundle.getDouble("longitude");
        Double latitude=bundle.getDouble("latitude");
        
        nameEditText=(EditText)findViewById(R.id.EditTextName);
        urlEditText=(EditText)findViewById(R.id.EditTextUrl);
        descEditText=(EditText)findViewById(R.id.EditTextDesc);
        
        // The name field receives the longitude and the URL field the latitude, as Double text
        // such as "116.5".
        nameEditText.setText(longitude+"");
        urlEditText.setText(latitude+"");

        addButton=(Button)findViewById(R.id.ButtonAdd);
        
        addButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String title = GPSCollectAddActivity.this.nameEditText.getText().toString();
				String url = GPSCollectAddActivity.this.urlEditText.getText().toString();
				String desc = GPSCollectAddActivity.this.descEditText.getText().toString();

				ContentValues values=new ContentValues();
				values.put("name", title);
				values.put("url", url);
				values.put("desc", desc);

				//写首先SD卡记录添加过程
				String msginfo=title+"   "+url+"   "+desc+"\n";
				// Logging runs before the insert and swallows its own failures, so the database
				// row is still written.
				appendToSdCardLog(msginfo);
				
				//使用数据库存储
				GPSCollectDBHelper dbhelper = new GPSCollectDBHelper(getApplicationContext());
				dbhelper.insert(values);
				
				//跳转到列表页面
				Intent intent = new Intent(GPSCollectAddActivity.this,GPSCollectQueryActivity.class);
				// This screen is not finished, so Back returns to the filled form.
				startActivity(intent);
			}
		});
    }
    
    public void WriteSettings(Context context, String string ){
    	OutputStreamWriter osw = null;
    	FileOutputStream fOut = null;
    	try { 
    		// MODE_PRIVATE overwrites any earlier content of this app-private file rather than
    		// appending to it.
    		fOut = this.openFileOutput("gpscollect.txt", 
    	   					Context.MODE_PRIVATE); 
    		osw = new OutputStreamWriter(fOut); 
    		osw.write(string); 
    		osw.flush(); 
    		Toast.makeText(context, "gps 数据已经保存", Toast.LENGTH_SHORT) 
    		.show(); 
    	} catch (Exception e) { 
    		e.printStackTrace(); 
    		Toast.makeText(context, "gps 数据没有保存", Toast.LENGTH_SHORT) 
    		.show(); 
    	}  	
    	finally{ 
    		try{   
    			// Each stream is closed only if it was opened, and a close failure is only logged.
    			if (osw != null) 
    		   	  osw.close(); 

    		   if (fOut != null) 
    		   	 fOut.close(); 

    		 }catch (IOException e) { 
    		   	     e.printStackTrace(); 
    		}    	
    	}
    }
    
    //写SDCard文件方法
    public void appendToSdCardLog(String msginfo){

		  //sd卡写数据代码及说明如下：
		  //1. 首先判断SDcard是否存在以及可读写：
		  String sDStateString = android.os.Environment.getExternalStorageState();//判断是否存在
		  // Writing happens only when external storage is mounted read-write, and any exception
		  // here is dropped silently, so the caller never learns whether the line was saved.
		  if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)){ 
			  try{
				  File SDFile = android.os.Environment.getExternalStorageDirectory();//获取跟目录
				  File myFile =new File(SDFile.getAbsolutePath() + File.separator + "aaa.txt");
				  if (!myFile.exists()){			  
					  myFile.createNewFile();				  
				  }
				  // write the byte information in the text file
			      // 通过FileOutputStream获取输出流
				  FileOutputStream oStream = new FileOutputStream(myFile,true);  
				  try {
					  // The stream was opened in append mode, so each call adds to the end of the
					  // file, using the platform default charset.
					  oStream.write(msginfo.getBytes());
				  } finally {
					  oStream.close();
				  }
			  }
			  catch(Exception e) {
			  }
			  		
		  }else if (sDStateString.endsWith(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {  
          //////如果SD卡目录只读,读取该文本文件   
	      File SDFile = android.os.Environment.getExternalStorageDirectory();   
		  File myFile =new File(SDFile.getAbsolutePath() + File.separator + "aaa.txt");   
		  // On read-only storage nothing is written; if the file exists, at most its first 1024
		  // bytes are read into a local buffer.
		  if (myFile.exists()==true) 
			  try {
				  FileInputStream iStream = new FileInputStream(myFile); 
				  
				  byte [] buffer = new byte[1024];   
				  try {
					  iStream.read(buffer);   //读取内容并放入buffer数组中   
				  } finally {
					  iStream.close();  
				  }
			  } catch (Exception e) {   
			  }	  

		  }	
    }
}
