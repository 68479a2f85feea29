/*
 * Swaps the base converter settings for a DeltaConverterConfig and exposes it under the same JSON
 * name, recordConverter, so Jackson reads and writes the delta fields.
 */
package almerix.lib.recordfetcher;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeltaCrawlerSessionConfig extends CrawlerSessionConfig
{
	public DeltaCrawlerSessionConfig()
	{
		super();
		super.setRecordConverter(new DeltaConverterConfig());
	}
	
	@JsonProperty(value="recordConverter")
	public DeltaConverterConfig getDeltaRecordConverter()
	{
		return (DeltaConverterConfig)super.getRecordConverter();
	}

	@JsonProperty(value="recordConverter")
	public void setDeltaRecordConverter(DeltaConverterConfig config)
	{
		super.setRecordConverter(config);
	}	
}
