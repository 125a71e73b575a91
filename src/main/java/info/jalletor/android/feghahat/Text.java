/*
 * Opens the file named by the "text" intent extra under the eShia folder of external storage,
 * reads all its bytes and shows them as HTML in a zoomable WebView. A read failure only prints the
 * stack trace.
 */
package info.jalletor.android.feghahat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Text extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_lay);
		 Intent i=getIntent();
		 String fileName=i.getStringExtra("text");
		 
		 File myFile = new File(Environment.getExternalStorageDirectory().
					toString()+"/eShia/"+fileName);
		 
		 try {
			FileInputStream fis = new FileInputStream(myFile);
			// The buffer is sized once from the file length taken before reading.
			byte[] arr=new byte[(int)(myFile.length())];
			int r=0;
			int len=arr.length;
			// read until the buffer is full or the stream ends
			while (r<len)
			{
				int w=fis.read(arr, r, len-r);
				if (w==-1) break;
				r=r+w;
			}
			fis.close();
			WebView web=(WebView) findViewById(R.id.text_web_view);
			web.getSettings().setBuiltInZoomControls(true);
			web.getSettings().setSupportZoom(true);
			// The bytes are decoded with the platform default charset, while the page is declared
			// as utf-8.
			String dataStr=new String(arr);
			
			web.loadDataWithBaseURL(null, dataStr, "text/html", "utf-8", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
