/*
 * Adapts the DmpManager library to the Integration interface under the key "tildmp". FACTORY
 * builds an instance, and its constructor initializes DmpManager with the SDK's Application. Each
 * overridden dmp method passes its arguments straight to DmpManager or its instance and returns
 * the library's result unchanged.
 */
package in.til.android.data.dmp;

import android.content.Context;

import com.til.colombia.dmp.android.DmpManager;

import in.til.core.TilSDK;
import in.til.core.integrations.Integration;

import java.util.HashMap;

public class DMPIntegration extends Integration<Void> {
	
	  /**
	   * Must match the key TilSDK creates early and looks up for every dmp call; changing it would
	   * leave those calls without this integration.
	   */
	  private static final String DMPKEY = "tildmp";

	  public static final Factory FACTORY = new Factory() {
	    @Override
	    public Integration<?> create(HashMap settings, TilSDK analytics) {
	      return new DMPIntegration(settings, analytics);
	    }

	    @Override
	    public String key() {
	      return DMPKEY;
	    }
	  };
	  /**
	   * The settings map is not read here, so it may be null when the project settings have no
	   * tildmp entry.
	   */
	  public DMPIntegration(HashMap settings, TilSDK analytics) {
		    DmpManager.initialize(analytics.getApplication());
	  }
	  
	  @Override
	    public void dmpEnable(Context context) {
		  DmpManager.enableDMP(context);
	    }
	    @Override
	    public void dmpDisable(Context context) {
	    	DmpManager.disableDMP(context);
	    }
	    @Override
	    public void dmpEvent(String evtName, String evtProperty) {
	    	DmpManager.getInstance().addEvents(evtName, evtProperty);
	    }
	    @Override
	    public String dmpAudience() {
	    	 return DmpManager.getInstance().getAuds();
	    }
	    
	    @Override
	    public String[] dmpAudienceArray(){
	    	 return DmpManager.getInstance().getAudsArray();
	    
	    }
	    @Override
	    public void dmpUpdateAudience() {
	    	DmpManager.getInstance().updateAuds();
	    }
	   @Override
	    public void dmpcompleteSession() {
		   DmpManager.getInstance().completeSession();
	    }
	   @Override
	    public void dmpAddMultipleEvents(String evtName, String evtProperty) {
	    	DmpManager.getInstance().addMultipleEvents(evtName, evtProperty);
	    }
	  
	
	  
}
