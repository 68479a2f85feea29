/*
 * Carries one decoded snapshot-server reply: a status code, a text message, sequence and session
 * numbers, and the raw feed bytes. Jackson builds it through the no-argument constructor and the
 * setters.
 */
package almerix.lib.recordfetcher;

public class FullSnapShotData{
	private String message;
	private Long sequenceNumber;
	private Long sessionNumber;
	private int success;
	/**
	 * Jackson reads byte[] from Base64 text. The array is stored and handed out as the same
	 * reference, without copying.
	 */
	private byte [] feedMessage;

	/**
	 * These defaults remain for any field the JSON reply omits. A success of -1 is non-zero, so a
	 * reply without a status is treated as failure.
	 */
	public FullSnapShotData(){
		this.message = "nil";
		this.success = -1;
		this.sequenceNumber = -1l;
		this.sessionNumber = -1l;
		this.feedMessage = null;
	}
	
	public FullSnapShotData(
		String message,Long sequenceNumber,Long sessionNumber,int success,byte [] feedMessage
	){
		this.message = message;
		this.sequenceNumber = sequenceNumber;
		this.sessionNumber = sessionNumber;
		this.success = success;
		this.feedMessage = feedMessage;
	}
	
	public String getMessage() {
		return message;
	}
	public Long getSequenceNumber() {
		return sequenceNumber;
	}
	public Long getSessionNumber() {
		return sessionNumber;
	}
	public int getSuccess() {
		return success;
	}
	public byte[] getFeedMessage() {
		return feedMessage;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	public void setSequenceNumber(Long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setSessionNumber(Long sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public void setFeedMessage(byte[] feedMessage) {
		this.feedMessage = feedMessage;
	}
}
