/*
 * Framed session with FIX encoding that holds a Config and a DictionaryView of fields, plus flags
 * and intervals. header and getDictionary return the same Config, and dictionary and
 * getFieldRegistry return the same DictionaryView. Several getters read a field whose name differs
 * from the getter's, as noted on each.
 */
package session2;

import fix.dictionary.DataType;
import fix.dictionary.DictionaryView;
import fix.dictionary.FieldType;
import marketdata.MarketConstants;
import pairs.Config;

public class FixSession extends FramedSession implements MarketConstants {

	private final Config dictionary;

	private int heartbeatInterval;
	private boolean resetOnLogon;
	private int testRequestInterval;
	private boolean validateFields;
	private boolean checkCompIds;
	private int encodingType;
	private boolean millisTimestamps;
	private boolean useLocalTime;

	/**
	 * Starts at 0.5 and is read only through getReconnectBackoff within this class.
	 */
	private double reconnectBackoff = .5;

	private boolean sendRedundant, persistMessages, clearOnDisconnect;

	/** A message with PossDupFlag=Y must carry OrigSendingTime, not later than its SendingTime (FIX session protocol). */
	private boolean checkOrigSendingTime = true;

	private String[] extraFieldNames = EMPTY_LIST;

	private final DictionaryView fieldRegistry;

	public FixSession(String name, SessionConfig config, Config dictionary, DictionaryView registry) {
		super(name, config, EncodingType.FIX);
		this.dictionary = dictionary;
		fieldRegistry = registry;
		// The field named encodingType holds the maximum length of an INT field and is read only
		// by testReqIdLength.
		encodingType = FieldType.INT.maxLength();
	}

	/**
	 * Returns clearOnDisconnect, the value written by setClearOnDisconnect.
	 */
	public boolean isResendTrackingEnabled() {
		return clearOnDisconnect;
	}

	public boolean isSendRedundant() {
		return sendRedundant;
	}

	public boolean isPersistMessages() {
		return persistMessages;
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public int getTestRequestInterval() {
		return testRequestInterval;
	}

	public DictionaryView getFieldRegistry() {
		return fieldRegistry;
	}

	public boolean isUseLocalTime() {
		return useLocalTime;
	}

	public boolean isResetOnLogon() {
		return resetOnLogon;
	}

	public Config getDictionary() {
		return dictionary;
	}

	/**
	 * Returns the INT maximum length stored by the constructor.
	 */
	public int testReqIdLength() {
		return encodingType;
	}

	public double getReconnectBackoff() {
		return reconnectBackoff;
	}

	/**
	 * Chooses a date-time pattern from the type's name. Only UTCTimestamp depends on
	 * millisTimestamps: with the flag true, the pattern ends in .SSS. Any other name trips the
	 * assertion when assertions are enabled and otherwise returns null.
	 */
	public String getTimestampPattern(DataType type) {
		switch (type.getName()) {
			case "MonthYear":
				return "yyyyMM";
			case "time":
				return "yyyyMMdd-HH:mm:ss";
			case "UTCTimestamp":
				return millisTimestamps ? "yyyyMMdd-HH:mm:ss.SSS" : "yyyyMMdd-HH:mm:ss";
			case "date":
			case "UTCDate":
			case "UTCDateOnly":
				return "yyyyMMdd";
			case "UTCTimeOnly":
				return "HH:mm:ss.SSS";
			case "LocalMktDate":
				return "yyyyMMdd";
			default:
				assert false;
				return null;
		}
	}

	/**
	 * Returns the checkCompIds field.
	 */
	public boolean supportsNextExpectedMsgSeqNum() {
		return checkCompIds;
	}

	public boolean isValidateFields() {
		return validateFields;
	}

	public boolean checksOrigSendingTime() {
		return checkOrigSendingTime;
	}

	public void setClearOnDisconnect(boolean clearOnDisconnect) {
		this.clearOnDisconnect = clearOnDisconnect;
	}

	public void setSendRedundant(boolean sendRedundant) {
		this.sendRedundant = sendRedundant;
	}

	public void setPersistMessages(boolean persistMessages) {
		this.persistMessages = persistMessages;
	}

	/** The configuration of the session with its header fields, as {@link #getDictionary()}. */
	public Config header() {
		return dictionary;
	}

	/** The dictionary of the fields, as {@link #getFieldRegistry()}. */
	public DictionaryView dictionary() {
		return fieldRegistry;
	}

	public void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

}
