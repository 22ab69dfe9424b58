/*
 * Gathers one configuration chosen by the current thread's name, builds it as a JSON array and
 * stores it in a local file. run reads the thread name and takes one of two routes: firewall rules
 * come straight from AppFirewallInitializer, while the CSP report and the XML-hash-and-milestone
 * cases add one section to the property object from LocalConfigurations. Both routes pass the
 * array to save, which writes a temporary file and then moves it over the persistent file. save is
 * static and synchronized, so writer threads running at the same time write their files one after
 * another.
 */
package com.zoho.security.agent;

import com.zoho.security.appfirewall.AppFirewallInitializer;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is for writing the AppSense configuration to local files.
 * The current thread's name selects which configuration is written.
 *
 */
public class AppSenseFileStore implements Runnable   {

    public static final ZSecLogger SECLOGGER = ZSecLogger.getLogger();
    
    public void run() {
    	
    	// The thread name is the only input, so the thread must be started with one of the names
    	// in the switch below; any other name logs the start message and writes nothing.
    	String threadName = Thread.currentThread().getName();
        JSONArray configJSON=null;
        LogData logData = new LogData(LoggerConstants.MESSAGE.APPSENSE_LOCAL_WRITE.value()," Background thread to Store APPSense configuration to local file \"{0} \"has been initiated  ", threadName);
        SECLOGGER.log(logData);

        switch (threadName) {
	   		case "RULE2FILE":
	   			configJSON = AppFirewallInitializer.getRulesAsJSON();
	   			save(configJSON,AppSenseConstants.FWRULES_TMPFILE, AppSenseConstants.FWRULES_FILE);
	   			break;
	   		case "CSP_PROPERTY2FILE":
			// Both property cases use the same temporary and persistent files, so each run
			// replaces the whole property file with the object built by constructJSON.
			case "XMLHASH_AND_MILESTONE_2FILE":
				configJSON = constructJSON(threadName);
	   			save(configJSON,AppSenseConstants.PROPERTY_TMPFILE, AppSenseConstants.PROPERTY_FILE);
	   			break;
	   		default:
	   			break;	
		}
    }

	private static JSONArray constructJSON(String property){
		JSONArray propertyArray=new JSONArray();
		// Each case below adds its section to this object under a fixed key ("cspreport", or
		// "securityxml" and "milestone"); put replaces any value already stored under that key.
		JSONObject propertyObject=LocalConfigurations.getPropertyObject();

		switch (property) {
			case "CSP_PROPERTY2FILE":
				JSONObject cspPropertyObj = new JSONObject();
				// STATUS is the string "disable" when CSP reports are disabled and "enable"
				// otherwise.
				cspPropertyObj.put("STATUS",AppSenseAgent.isDisabledCSPReport()?"disable":"enable");
				cspPropertyObj.put("REPORT_URI",AppSenseAgent.getCSPReportURI());
				propertyObject.put("cspreport",cspPropertyObj);
				break;
			case "XMLHASH_AND_MILESTONE_2FILE":
				propertyObject.put("securityxml",AppSenseAgent.getFileHashArray());
				JSONObject milestoneVersion  =new JSONObject();
				milestoneVersion.put("VERSION",AppSenseAgent.getMilestoneVersion());
				propertyObject.put("milestone",milestoneVersion);
				break;
			default:
				break;
		}
		// The result is always a one-element array holding the property object; an unknown name
		// returns the object without any added section.
		return propertyArray.put(propertyObject);
	}
    /**
     * 
     * @param configJSON is the configuration in the JSON representation
     * 
     * This method saves the configuration as JSON to a temporary file
     * and then moves it to the persistent file
     * 
     */
    public static synchronized void save(JSONArray configJSON,String tmpFile, String origFile){

        // The timer starts before any file work, so both the success event and the error event
        // report the elapsed time.
        ExecutionTimer timer = new ExecutionTimer().start();
    	
        if( configJSON.length() >=0 ){
            
            FileWriter fileWriter=null;
            try {
            	
            	// mkdir creates only the last level of the path and returns false when the
            	// directory already exists, so the log entry appears only when the directory is
            	// first created.
            	File dir=new File(AppSenseConstants.HOME_DIR);
            	if(dir.mkdir()){
	                LogData logData= new LogData(LoggerConstants.MESSAGE.MAKEDIRECTORY.value(),
	                        "Appsense Directory created successfully under user.home :  {0}",AppSenseConstants.HOME_DIR);
	                SECLOGGER.log(logData);
            	}
                
                // FileWriter creates the temporary file or truncates an existing one, so no old
                // content is left after the new JSON.
                fileWriter = new FileWriter(tmpFile);
                
                fileWriter.write(configJSON.toString());
                // Closing here flushes the text to disk before the move, so the persistent file
                // gets the complete content.
                fileWriter.close();

               
                //rename using Files.move
                saveTmpToPersistantFile(tmpFile, origFile);

                // Reaching this point means both the write and the move succeeded.
                LogData logData= new LogData(LoggerConstants.MESSAGE.APPSENSE_LOCAL_WRITE.value()," AppSense configurations written successfully in local file :  {0}", origFile);
                Data eventData= new Data(LoggerConstants.SEVERITY.SUCCESS.value(), LoggerConstants.EVENTNAMES.APPSENSE_LOCAL_WRITE.value(),timer,origFile);
                SECLOGGER.log(logData,eventData);
                            
            } catch (IOException e) {

                // Any IOException from the write or the rethrown move failure ends up here; it is
                // logged and not rethrown, so run returns normally.
                LogData logData= new LogData(LoggerConstants.MESSAGE.IO_EX.value()," Exception occurred while writing rules to local file :  {0}", e.getMessage());
                Data eventData= new Data(LoggerConstants.SEVERITY.ERROR.value(), LoggerConstants.EVENTNAMES.APPSENSE_LOCAL_WRITE.value(),timer,e.getMessage(),"Local file write got failed");
                SECLOGGER.log(logData,eventData);
                         
            }finally {
            	if( fileWriter != null){
	                try {
	                    fileWriter.close();
	                } catch (IOException e) {
		                LogData logData= new LogData(LoggerConstants.MESSAGE.IO_EX.value()," Exception occurred in Finally :  {0}", e.getMessage());
		                SECLOGGER.log(logData);
	                }
            	}
            }
        }
    }

	/**
	 * 	rename the tmp file to permanent file
	 */
	private static void saveTmpToPersistantFile(String tmpFile, String origFile) throws IOException{
		// Relative names resolve against the process working directory.
		Path sourcePath = Paths.get(tmpFile);
		Path destinationPath = Paths.get(origFile);

		try {
			// REPLACE_EXISTING overwrites any earlier persistent file. A failure is logged and
			// rethrown, so the caller logs the write as failed.
			Files.move(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);

		} catch (IOException e) {

			LogData logData= new LogData(LoggerConstants.MESSAGE.IO_EX.value()," AppSense configuration .tmp to persistant file renaming failed : {0} , file : {1} ",
					e.getMessage(),origFile);
			SECLOGGER.log(logData);
			throw e;
		}
	}
}
