/*
 * Fetches one full feed snapshot with an HTTP GET to the first configured snapshot server. getData
 * builds a timed access token from the configured credentials and the current time, and sends it
 * with source, type, sequence, session and feed id as query parameters. validateAndAdd then reads
 * the JSON reply into FullSnapShotData and, only when its success code is 0, parses the feed bytes
 * as a DeltaFeed.FeedMessage protobuf. Any failure along this path is logged and turns into a null
 * result.
 */
package almerix.lib.recordfetcher;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.Date;

import almerix.utility.AccessKeyGenerator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullSnapShotRequest {
	private static final Logger log = LoggerFactory.getLogger( FullSnapShotRequest.class );
	private String source;
	private String oddType;
	private String sequenceN;
	private String sessionN;
	private String feedId;
	private DeltaConverterConfig fssInfo;
	/**
	 * Appended after the host:port of the first server entry.
	 */
	private static final String snapshotPath="/doLogin";
	
	public FullSnapShotRequest(String sourceName,String oddtype,Long sequence,Long session,String feedId, DeltaConverterConfig fssInfo){
		this.source=sourceName;
		this.oddType=oddtype;
		// sequence and session must be non-null because toString is called on them.
		this.sequenceN=sequence.toString();
		this.sessionN=session.toString();
		this.feedId=feedId;
		this.fssInfo=fssInfo;
	}
	
	public DeltaFeed.FeedMessage getData(){
	    try	{	      
	      log.trace("Initiating http request for Source {}_{}_{} SeqN {} SessonN {}"
	    		  ,new Object[]{source,oddType,feedId,sequenceN,sessionN});
	    	HttpParams httpParams = new BasicHttpParams();
	    	// Connecting may take up to 30 seconds, and waiting for data on the socket up to 120
	    	// seconds.
	    	HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		    HttpConnectionParams.setSoTimeout(httpParams, 120000);
		    HttpClient client = new DefaultHttpClient(httpParams);
		    long userTime = System.currentTimeMillis();
		    // The token depends on the request time, so it is built anew on every call rather than
		    // once in the constructor.
		    String token = AccessKeyGenerator.timedCredentials(fssInfo.getFs3Username(), fssInfo.getFs3Password(), new Date(userTime), "GMT-0:00");
		    String urlParams =  "username="+fssInfo.getFs3Username();
		    urlParams += "&accessToken="+token;
		    urlParams += "&source="+source;
		    urlParams  += "&type="+oddType;
		    urlParams  += "&sequencenumber="+sequenceN;
		    urlParams  += "&sessionnumber="+sessionN;
		    urlParams  += "&feedId="+feedId;
		    HttpGet request = new HttpGet(getSnapshotPath()+"?"+urlParams);
		    try {
		    	HttpResponse response = client.execute(request);
		    	return validateAndAdd(response);
		    } finally {
		    	// Each request has a client of its own, so its connections are closed with it.
		    	client.getConnectionManager().shutdown();
		    }
	      
	    }catch (Exception ex){
	      log.error("generic error while getting fullsnapshot-getdata",ex);
	    }
	    // Reached after any exception, including timeouts, an empty server list or a failed parse
	    // inside the call.
	    return null;
	}
	
	/**
	 * Only the first entry of the server list is used. An empty list throws, and getData turns
	 * that into a null result.
	 */
	private String getSnapshotPath(){
		return this.fssInfo.getFs3List().get(0).getHost()+":"
			  +this.fssInfo.getFs3List().get(0).getPort()+snapshotPath;
	}
	
	/**
	 * For example, a reply with success 1 logs its message and returns null, while success 0 with
	 * valid feed bytes returns the parsed message. Unreadable JSON or feed bytes also yield null.
	 */
	public DeltaFeed.FeedMessage validateAndAdd( HttpResponse response ){
	    DeltaFeed.FeedMessage msg = null;
	    try	    {
	      InputStream is = response.getEntity().getContent();
	      ObjectMapper mapper = new ObjectMapper();
	      FullSnapShotData fsd = mapper.readValue(is, FullSnapShotData.class);
	      if (fsd.getSuccess() != 0){
	    	  	log.trace("FSS server not returned success 0. Message: {}" ,
	    	  		fsd.getMessage());
	    	  	return null;
	      }
	      msg = DeltaFeed.FeedMessage.parseFrom( fsd.getFeedMessage());
	      log.trace("Received response  from FSSS Source {}_{}_{} SeqN {} SessonN {}"
	    		  ,new Object[]{msg.getSource(),msg.getOddType(),msg.getFeedId(),msg.getSequenceNumber(),msg.getSessionNumber()});
	    }catch (Exception e){
	      log.error("error building FullSnapShotData from response  ",e);
	      msg = null;
	    }
	    return msg;
	}

}
