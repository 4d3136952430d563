/*
 * Fetches statistics rows from a SOAP service on an AsyncTask background thread and binds them to
 * a pie chart, a bar chart, or a caller callback once the result is back on the main thread. Each
 * public method runs the same request step: it passes the parameter map to SECRET.setSecret, then
 * calls SoapSuper.getSoap with the method name. The chart methods flatten each child SoapObject
 * into a string map keyed by soapKeys and refill the caller's infos list. The pie path also adds a
 * "percent" entry to each row. Callbacks registered through the setters run after binding.
 */
package com.telrilio.jiancai.util;

import android.os.AsyncTask;

import com.telrilio.jiancai.soap.SoapSuper;
import com.telrilio.jiancai.statisticsutils.barchartutil.IBarChartUtil;
import com.telrilio.jiancai.statisticsutils.piechartutil.PieChartUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class StatisticsUtil {

	private BackgroundThings mBackgroundThings;
	/**
	 * 绑定数据以后要做的事情
	 */
	private Superfluity mSuperfluity;
	/**
	 * 根据 SoapObject 做的一些事
	 */
	private SuperfluityWithSoapobject mSuperfluityWithSoapobject;

	public void setBackgroundThingsWithSoap(BackgroundThings backgroundThings) {
		this.mBackgroundThings = backgroundThings;
	}

	public void setSuperfluity(Superfluity superfluity) {
		this.mSuperfluity = superfluity;
	}

	public void setSuperfluityWithSoapobject(
			SuperfluityWithSoapobject superfluityWithSoapobject) {
		this.mSuperfluityWithSoapobject = superfluityWithSoapobject;
	}

	/**
	 * Refills infos from the service result, then binds it to pieCharUtil; a null or empty result
	 * still binds an empty list, and mSuperfluity, if set, runs after binding in every case.
	 */
	public void bindDataToPieChart(final String methodName, final HashMap<String, String> soapAttrs,
			final List<HashMap<String, String>> infos, final String[] soapKeys,
			final PieChartUtil pieCharUtil, final ArrayList<Integer> colors,
			final String xAttr, final String yAttr, final String unit) {

		AsyncTask<Void, Void, SoapObject> asyncTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapObject soapObject = null;

				// Runs before the request, on the same soapAttrs map that getSoap then sends.
				SECRET.setSecret(soapAttrs);
				SoapSuper soap = new SoapSuper();

				soapObject = soap.getSoap(methodName, soapAttrs, true);

				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				// onPostExecute runs on the main thread, so infos and the chart are only changed
				// there.
				if (soapObject != null) {
					SoapObject detail;
					int count = soapObject.getPropertyCount();
					if (count != 0) {
						int j;
						detail = new SoapObject();
						infos.clear();
						for (int i = 0; i < count; i++) {
							HashMap<String, String> info = new HashMap<String, String>();
							// Each top-level property is taken as one row; the cast sits outside
							// the try, so only missing fields are caught.
							detail = (SoapObject) soapObject.getProperty(i);
							for (j = 0; j < soapKeys.length; j++) {
								try {
									info.put(soapKeys[j], detail
											.getProperty(soapKeys[j]).toString()
											.trim());
								} catch (RuntimeException e) {
									// A missing yAttr field becomes "0" so getPercent can parse
									// it; any other missing field becomes "".
									info.put(soapKeys[j], soapKeys[j].equals(yAttr) ? "0" : "");
								}
							}
							infos.add(info);
						}

						// 计算每一项所占的百分比
						for (int i = 0; i < infos.size(); i++) {
							infos.get(i).put("percent", getPercent(i, infos, yAttr));
						}

						pieCharUtil.bindDataToPieChart(infos, colors, xAttr, yAttr, unit);

						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						infos.clear();
						pieCharUtil.bindDataToPieChart(infos, colors, xAttr, yAttr, unit);
						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					}

				} else {
					infos.clear();
					pieCharUtil.bindDataToPieChart(infos, colors, xAttr, yAttr, unit);
					if (mSuperfluity != null) {
						mSuperfluity.doMoreThings();
					}
				}

			}
		};

		asyncTask.execute();
	}

	/**
	 * Sums valueName over all rows on every call, so filling n percentages parses n×n values. For
	 * example, values 1 and 3 give a total of 4, and position 1 gives 75.0.
	 */
	private String getPercent(int position, List<HashMap<String, String>> infos,String valueName) {

		/* 根据传过来的name参数，获取name对应的子项所占的百分比 */

		float accountTemp;
		float total = 0;
		for (int i = 0; i < infos.size(); i++) {
			accountTemp = Float.parseFloat(infos.get(i).get(valueName)
					.toString());
			total += accountTemp;
		}
		float account = Float.parseFloat(infos.get(position).get(valueName).toString());
		// If every value is zero, this returns 0 instead of dividing by zero, so the result is
		// "0.0".
		float result = total == 0 ? 0 : (account / total) * 100;
		// Rounds half up to one decimal place. For example, with values 1 and 2, position 0 gives
		// 33.333… and the result is 33.3.
		float shortResult = new BigDecimal(result).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();
		return Float.toString(shortResult);
	}
	
	
	/**
	 * 查看详情
	 * @param methodName 方法名
	 * @param soapAttrs 参数键值对
	 * @param isMulti 是否查多个值
	 */
	public void showInfoToReport(final String methodName, final HashMap<String, String> soapAttrs,
			final Boolean isMulti) {

		// Passes the raw result, which may be null, to mSuperfluityWithSoapobject. That callback
		// is dereferenced without a check, so it must be set before this method runs.
		AsyncTask<Void, Void, SoapObject> asyncTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapObject soapObjectTemp = null;
				SECRET.setSecret(soapAttrs);
				SoapSuper soap = new SoapSuper();
				soapObjectTemp = soap.getSoap(methodName, soapAttrs, isMulti);
				return soapObjectTemp;
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				mSuperfluityWithSoapobject.doMoreThingsWithSoap(soapObject);
			}
		};

		asyncTask.execute();
	}

	/**
	 * Follows the pie path, but adds no percentages. Here mSuperfluity runs only when rows were
	 * returned.
	 */
	public void bindDataToBarChart(final String methodName,final HashMap<String, String> soapAttrs,
			final List<HashMap<String, String>> infos, final String[] soapKeys,
			final IBarChartUtil barChartUtil, final String xAttr, final String yAttr,final String unit) {

		AsyncTask<Void, Void, SoapObject> asyncTask = new AsyncTask<Void, Void, SoapObject>() {

			@Override
			protected SoapObject doInBackground(Void... params) {
				SoapObject soapObject = null;

				SECRET.setSecret(soapAttrs);
				SoapSuper soap = new SoapSuper();

				soapObject = soap.getSoap(methodName, soapAttrs, true);

				return soapObject;
			}

			@Override
			protected void onPostExecute(SoapObject soapObject) {
				super.onPostExecute(soapObject);
				if (soapObject != null) {
					SoapObject detail;
					int count = soapObject.getPropertyCount();
					if (count != 0) {
						int j;
						detail = new SoapObject();
						infos.clear();
						for (int i = 0; i < count; i++) {
							HashMap<String, String> info = new HashMap<String, String>();
							detail = (SoapObject) soapObject.getProperty(i);
							for (j = 0; j < soapKeys.length; j++) {
								try {
									info.put(soapKeys[j], detail
											.getProperty(soapKeys[j]).toString()
											.trim());
								} catch (RuntimeException e) {
									// 数值类的字段缺失时补 0
									if ("AMOUNT".equals(soapKeys[j])
											|| "PRICES".equals(soapKeys[j])
											|| "PRICE".equals(soapKeys[j])) {
										info.put(soapKeys[j], "0");
									}else {
										info.put(soapKeys[j], "");
									}
									}
							}
							infos.add(info);
						}

						// 绑定 x y 轴的数据，绘图
						barChartUtil.bindDataToBarChart(infos,xAttr,yAttr);
						
						barChartUtil.bindDataToBarChart(infos, xAttr, yAttr);

						if (mSuperfluity != null) {
							mSuperfluity.doMoreThings();
						}
					} else {
						// An empty result binds an empty list and skips mSuperfluity.
						infos.clear();
						barChartUtil.bindDataToBarChart(infos,xAttr,yAttr);
					}

				} else {
					infos.clear();
					barChartUtil.bindDataToBarChart(infos,xAttr,yAttr);
				}

			}
		};

		asyncTask.execute();

	}
}
