/*
 * Base for activities that read their launch settings from the starting Intent: an app identifier,
 * a numeric app id, a server URL, a title and an API key. SetupActivity copies each extra into a
 * field before calling the base setup, and subclasses read the values back through the protected
 * getters.
 */
package com.talrara.hqcommon;

abstract public class HqAppActivity extends HqBaseActivity {
	
	
	private String FAppIdentify = "";
    protected final String getFAppIdentify() { return FAppIdentify;}
    protected final void setFAppIdentify(String value) {FAppIdentify = value;}

    private int    FAppId = 0;
    protected final int getFAppId() {return FAppId;}
    protected final void setFAppId(int value) {FAppId = value;}

    private String FServerUrl = "";
    protected final String getFServerUrl() { return FServerUrl;}
    protected final void setFServerUrl(String value) {FServerUrl = value;}

    private String FApiKey = "";
    protected final String getFApiKey() { return FApiKey;}
    protected final void setFApiKey(String value) {FApiKey = value;}


    private String FAppName = "";
    protected final String getFAppName() { return FAppName;}
    protected final void setFAppName(String value) {FAppName = value;}



    @Override
	protected void SetupActivity() {
    	
    	// A missing string extra comes back as null, so each one is replaced with an empty string
    	// and the getters never return null; a missing app id becomes 0.
    	FAppIdentify =  getIntent().getStringExtra("appidentify");
    	if (FAppIdentify == null) FAppIdentify = "";
    	
    	FAppId = getIntent().getIntExtra("appid",0);
    	
    	FServerUrl = getIntent().getStringExtra("url");
    	if (FServerUrl == null) FServerUrl = "";
    	
    	FAppName = getIntent().getStringExtra("title");
    	if (FAppName == null) FAppName = "";


        FApiKey = getIntent().getStringExtra("apikey");
        if (FApiKey == null) FApiKey = "";

    	super.SetupActivity();
    	
	}
}
