/*
 * Extends the record converter settings with a list of FS3 host and port entries, FS3 credentials,
 * a holder transferring rate and callback settings, all kept as plain bean properties that Jackson
 * can read and write. When the JSON leaves a property out, the constructor's defaults stay in
 * place.
 */
package almerix.lib.recordfetcher;

import java.util.ArrayList;

public class DeltaConverterConfig extends RecordConverterConfig
{
	/**
	 * Each entry holds one host string and one port, and keeps its preset values for any field the
	 * JSON omits.
	 */
	public static class FS3
	{
		private String host = "http://localhost";
		private int port = 8586;
		public String getHost()
		{
			return host;
		}
		public void setHost(String host)
		{
			this.host = host;
		}
		public int getPort()
		{
			return port;
		}
		public void setPort(int port)
		{
			this.port = port;
		}
	}
	private long holderTransferringRate;
	private ArrayList<FS3> fs3List;
	private String fs3Username, fs3Password;
	private long callBackInterval;
	private boolean callBackEnabled;

	/**
	 * Starts with an empty list so getFs3List returns a list rather than null until setFs3List
	 * replaces it; fs3Username and fs3Password stay null until set.
	 */
	public DeltaConverterConfig()
	{
		setHolderTransferringRate(5);
		setCallBackEnabled(false);
		setCallBackInterval(10);
		setFs3List(new ArrayList<FS3>());
	}

	public long getHolderTransferringRate()
	{
		return holderTransferringRate;
	}

	public void setHolderTransferringRate(long holderTransferringRate)
	{
		this.holderTransferringRate = holderTransferringRate;
	}

	public String getFs3Username()
	{
		return fs3Username;
	}

	public void setFs3Username(String fs3Username)
	{
		this.fs3Username = fs3Username;
	}

	public String getFs3Password()
	{
		return fs3Password;
	}

	public void setFs3Password(String fs3Password)
	{
		this.fs3Password = fs3Password;
	}

	public ArrayList<FS3> getFs3List()
	{
		return fs3List;
	}

	public void setFs3List(ArrayList<FS3> fs3List)
	{
		this.fs3List = fs3List;
	}
	public long getCallBackInterval()
	{
		return callBackInterval;
	}
	public void setCallBackInterval(long callBackInterval)
	{
		this.callBackInterval = callBackInterval;
	}
	public boolean isCallBackEnabled()
	{
		return callBackEnabled;
	}
	public void setCallBackEnabled(boolean callBackEnabled)
	{
		this.callBackEnabled = callBackEnabled;
	}
	
}
