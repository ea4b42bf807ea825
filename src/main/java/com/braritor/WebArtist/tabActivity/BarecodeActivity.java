/*
 * A tab that opens an external barcode scanner when restart is called. When the scan result comes
 * back, the scanned text is URL-encoded and a barcode search page is loaded into the inherited web
 * view, with the session id. addTab registers the tab under the tag "barcode" with a clear-top
 * intent.
 */
package com.braritor.WebArtist.tabActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.braritor.WebArtist.R;
import com.braritor.WebArtist.WebArtistSettings;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BarecodeActivity extends WebArtistTabActivity{
	
	/**
	 * parseActivityResult returns null when the result does not belong to the scan request.
	 * getContents is null when no code was read. In both cases nothing is loaded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
		    String searchValue=scanResult.getContents();
			if(searchValue!=null){
				try {
					// Encoding keeps spaces and reserved characters from breaking the query; for
					// example "A B&C" becomes "A+B%26C".
					searchValue=URLEncoder.encode(searchValue, "UTF-8");
					// The URL template is filled with the session id first and the encoded code
					// second, so it must hold two %s placeholders in that order.
					webView.loadUrl(String.format(settings.generateURLHeader()+WebArtistSettings.getSearchUrlForBarcode(), settings.getSessionId(),searchValue));
					pDialog.show();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void restart(){
		// The scan's outcome is delivered later to onActivityResult above.
		IntentIntegrator.initiateScan(this);
	}
	
	protected static void addTab(WebArtistSettings settings, TabHost tabHost){
		Context context=settings.getActivity();
		Resources res=context.getResources();
		Intent intent;
        TabSpec spec;

        intent = new Intent().setClass(context, BarecodeActivity.class);
        // CLEAR_TOP removes activities stacked above an existing instance of this tab when the
        // intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        spec = tabHost.newTabSpec("barcode").setIndicator(createTabView(settings,res.getString(R.string.barecode_tab), res.getDrawable(R.drawable.codebar_tab)))
                .setContent(intent);
        tabHost.addTab(spec);
        
	}

}
