package com.norberex.ayla;

import android.util.Base64;
import android.util.SparseArray;

import app.log.AppLog;
import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.action.GetDatapointsAction;
import com.norberex.ayla.properties.HistoryAlertConfig;
import com.norberex.ayla.properties.HistoryConfig;
import com.norberex.boiler.BoilerTag;
import com.norberex.boiler.CurveTable;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.TableSeries;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.ui.view.ViewGraphFragment;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads history series from device properties and hands them to a graph callback.
 */
public class ParameterHistory implements BoilerTag {
	private final ActionQueue queue;
	private final PropertyMap properties;
	private HistoryAlertConfig templates;



	public ParameterHistory(PropertyMap properties, BoilerModel boiler) {
		if (properties == null || boiler == null)
			throw new IllegalArgumentException();

		queue = ActionQueue.getInstance();
		this.properties = properties;
		templates = new HistoryAlertConfig(boiler);
	}



	/**
	 * If the average property is absent, nothing is enqueued and the callback is never called.
	 */
	public void getAverageHistory(int count, Tag callback) {
		AylaProperty ayla = properties.get("roHistoryAverage");
		if (ayla != null) {
			GetDatapointsAction action = new GetDatapointsAction(ayla, count, new AverageHistoryCallback(callback));
			queue.enqueue(action);
		}
	}

	/**
	 * Construction starts the first load; the callback gets the results after every alert config
	 * has been processed.
	 */
	public void getHistory(int typeOfHistory, Tag callback) {
		new HistoryLoader(templates.getAlerts(), typeOfHistory, callback);
	}



	/**
	 * Processes configs strictly one at a time in array order. Each fetch callback advances to the
	 * next config, so results keep config order.
	 */
	private class HistoryLoader implements GetDatapointsAction.DatapointsFetchedCallback {
		private final HistoryConfig[] configs;
		private final int historyType;
		private final Tag callback;
		private final List<TableSeries> results;
		private TableSeries lastEntry;
		private int index;



		HistoryLoader(HistoryConfig[] configs, int historyType, Tag callback) {
			this.configs = configs;
			this.historyType = historyType;
			this.callback = callback;

			results = new ArrayList<TableSeries>();
			// Starts at -1 so the first loadNext() moves to config 0.
			index = -1;

			loadNext();
		}



		private void loadNext() {
			index += 1;

			// Done. The callback must be a ViewGraphFragment.GraphDataCallback and gets an empty
			// array if nothing loaded.
			if (index >= configs.length) {
				if (callback != null) {
					// transfer over to the actual array that should be returned
					TableSeries[] data = results.toArray(new TableSeries[0]);
					((ViewGraphFragment.GraphDataCallback) callback).onDataReceived(data);
				}
			}
			else {
				HistoryConfig config = configs[index];
				AylaProperty property = null;

				// create series for this entry using the last datapoint found
				if (config.bit >= 0 && lastEntry != null) {
					CurveTable table = new CurveTable(config.curveId, lastEntry.getTable());
					TableSeries entry = new BitFlagProperty(table, historyType, config.curveId, config.bit);
					results.add(entry);

					loadNext();
					return;
				}
				// load datapoints from this property
				else if (historyType >= 0 && config.propertyName != null) {
					property = properties.get(config.propertyName);
				}

				if (property != null) {
					GetDatapointsAction action = new GetDatapointsAction(property, 20, this);
					queue.enqueue(action);
				}
				else {
					loadNext();
				}
			}
		}


		@Override
		public void onDatapointsFetched(ErrorCode result, AylaProperty property, AylaDatapoint[] datapoints) {
			if (result == ErrorCode.SUCCESS) {
				// this should never happen but including the check just so we don't crash if something goes wrong
				if (datapoints == null)
					datapoints = new AylaDatapoint[0];

				// Datapoints are tried in order; the first that decodes with a matching type is
				// used and the rest are ignored.
				for (AylaDatapoint datapoint : datapoints) {
					TableSeries table = null;
					String data = PropertyUtils.getDatapointString(datapoint);

					if (data != null) {
						byte[] raw = null;
						try {
							raw = Base64.decode(data, Base64.DEFAULT);
						}
						catch (IllegalArgumentException error) {
							// no use decoding invalid data since it's all or nothing; catch and prevent crash
						}

						// ensure we are trying to interpret the correct data
						if (raw != null && raw.length > 0) {
							// Treat the type byte as unsigned, e.g. -2 becomes 254.
							int entryType = (raw[0] >= 0) ? raw[0] : raw[0] + 256;
							if (entryType == historyType) {
								HistoryConfig configuration = configs[index];
								// Layout: 1 type byte, 4-byte little-endian start time, then
								// 4-byte entries (value short, time short). For example, 13 bytes
								// gives length 8, which is 2 entries.
								int length = raw.length - 5;
								int entries = length / 4;

								if (length >= 0 && length % 4 == 0) {
									ByteBuffer buffer = ByteBuffer.wrap(raw);
									// Skip the type byte. Byte order affects only the multi-byte
									// reads that follow.
									buffer.get();
									buffer.order(ByteOrder.LITTLE_ENDIAN);
									try {
										// decode the start time and entry data for the dataset
										long startTime = buffer.getInt();
										int[] times = new int[entries];
										int[] values = new int[entries];

										for (int i = 0; i < entries; i++) {
											values[i] = buffer.getShort();
											times[i] = buffer.getShort();
										}

										// get the final curve table list
										CurveTable curve = new CurveTable(configuration.curveId, startTime, times, values);
										// Bit-flag series are remembered so that following bit
										// configs can share their table.
										if (configuration.bit >= 0)
											table = lastEntry = new BitFlagProperty(curve, entryType, configuration.curveId, configuration.bit);
										else
											table = new TableSeries(curve, configuration.curveId, entryType);
									}
									catch (BufferUnderflowException error) {
										// this exception should never occur; if it does, we've got bad data
										// so we'll just discard the data and move on
									}
								}
								else {
									AppLog.warnMessage("AylaParameterHistory", String.format(Locale.getDefault(), "Parameter %d contains" +
											" invalid history length of %d", configuration.curveId, raw.length));
								}
							}
						}
					}

					if (table != null) {
						results.add(table);
						break;
					}
				}
			}
			else {
				AppLog.warnMessage("AylaParameterHistory", String.format("Failed to load datapoints for %s because %s",
						property == null ? "[null]" : property.getName(), result));
			}

			// Always advance, whether the fetch succeeded, failed or matched no datapoint.
			loadNext();
		}
	}

	private class AverageHistoryCallback implements GetDatapointsAction.DatapointsFetchedCallback {
		private final Tag callback;



		AverageHistoryCallback(Tag callback) {
			this.callback = callback;
		}



		@Override
		public void onDatapointsFetched(ErrorCode result, AylaProperty property, AylaDatapoint[] datapoints) {
			if (result == ErrorCode.SUCCESS) {
				// ensure we don't get a NPE
				if (datapoints == null)
					datapoints = new AylaDatapoint[0];

				// Layout: 4-byte little-endian start time, then 3-byte entries (unsigned key byte,
				// signed value short). For example, 10 bytes gives 2 entries. Every entry shares
				// its datapoint's start time.
				SparseArray<List<Long>> times = new SparseArray<List<Long>>();
				SparseArray<List<Short>> values = new SparseArray<List<Short>>();
				for (AylaDatapoint datapoint : datapoints) {
					String data = PropertyUtils.getDatapointString(datapoint);
					byte[] raw;

					if (data != null) {
						try {
							raw = Base64.decode(data, Base64.DEFAULT);
						}
						catch (IllegalArgumentException error) {
							// Datapoints that cannot be decoded are skipped.
							continue;
						}

						int length = raw.length - 4;
						if (length >= 0 && length % 3 == 0) {
							// decode the start time from the first element in the buffer
							ByteBuffer buffer = ByteBuffer.wrap(raw);
							buffer.order(ByteOrder.LITTLE_ENDIAN);
							try {
								Long startTime = (long) buffer.getInt();
								int elements = length / 3;

								for (int i = 0; i < elements; i++) {
									// store the next table entry into their key's respective buckets
									int key = (buffer.get() & 0xFF);
									Short value = buffer.getShort();
									List<Long> timeArray = times.get(key);
									if (timeArray == null) {
										timeArray = new ArrayList<Long>();
										times.put(key, timeArray);
									}
									timeArray.add(startTime);

									List<Short> valueArray = values.get(key);
									if (valueArray == null) {
										valueArray = new ArrayList<Short>();
										values.put(key, valueArray);
									}
									valueArray.add(value);
								}
							}
							catch (BufferUnderflowException error) {
								// exception should never be thrown but is caught so we don't crash
							}
						}
						else {
							AppLog.warnMessage("AylaParameterHistory", String.format(Locale.getDefault(), "Average history" +
									" property contains data of invalid length %d", raw.length));
						}
					}
				}

				List<TableSeries> tables = new ArrayList<TableSeries>();
				// A series is produced only for configs with a non-negative averageIndex and
				// matching time and value data under that key.
				for (HistoryConfig config : templates.getHistoryAlerts()) {
					TableSeries table = null;
					if (config.averageIndex >= 0) {
						List<Long> timeStamps = times.get(config.averageIndex);
						List<Short> valueList = values.get(config.averageIndex);
						if (timeStamps != null && valueList != null && timeStamps.size() == valueList.size()) {
							// pull values from each array
							int[] timesFinal = new int[timeStamps.size()];
							int[] valuesFinal = new int[valueList.size()];
							// start is the first stored time under this key. For example, stored
							// times 1000 and 1006 become offsets 0 and 60.
							long start = 0;
							for (int i = 0; i < timesFinal.length; i++) {
								if (i == 0)
									start = timeStamps.get(i);

								// convert the times to seconds from the initial start time;
								// data is stored in tens of seconds so multiply back out for delta
								timesFinal[i] = (int) (timeStamps.get(i) - start) * 10;

								// getting the value is trivial here since we're just widening a short to an int
								valuesFinal[i] = valueList.get(i);
							}

							CurveTable curve = new CurveTable(config.curveId, start, timesFinal, valuesFinal);
							// Average series always use type 0.
							table = new TableSeries(curve, config.curveId, 0);
						}
					}

					if (table != null)
						tables.add(table);
				}

				if (callback != null) {
					TableSeries[] data = tables.toArray(new TableSeries[0]);
					((ViewGraphFragment.GraphDataCallback) callback).onDataReceived(data);
				}
			}
			else {
				AppLog.warnMessage("AylaParameterHistory", String.format("Failed to load datapoints for %s because %s",
						(property == null) ? "[null]" : property.getName(), result));

				// crash prevention
				if (callback != null) {
					// On failure the callback still receives an empty array, unlike the
					// missing-property case in getAverageHistory.
					TableSeries[] data = new TableSeries[0];
					((ViewGraphFragment.GraphDataCallback) callback).onDataReceived(data);
				}
			}
		}
	}
}
