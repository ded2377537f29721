package com.cydalia.datacenter;

import java.util.ArrayList;
import java.util.List;

/**
 * One search or exposure result: the products of the pages read so far, the categories with
 * their counts (in the description), and the server's message and error type.
 */
public class CommoditysSheet extends ListPageAble<ProductInfo> {

	String Message;
	String ErrorType;
	String DataType;
	private List<IdNameItemInfo> Categorys;

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public void setErrorType(String errorType) {
		ErrorType = errorType;
	}

	public void setDataType(String dataType) {
		DataType = dataType;
	}

	public void setCommoditys(List<ProductInfo> commoditys) {
		setObjects(commoditys);
	}

	void setCategorys(List<IdNameItemInfo> cates) {
		Categorys = cates;
	}

	/**
	 * "name (count)" of each category with a count above 0; null without categories.
	 */
	public String[] getCategorysName() {
		List<String> result = getCategorys(true);
		return result == null ? null : result.toArray(new String[result.size()]);
	}

	/**
	 * Ids in the same order as getCategorysName.
	 */
	public String[] getCategorysId() {
		List<String> result = getCategorys(false);
		return result == null ? null : result.toArray(new String[result.size()]);
	}

	private List<String> getCategorys(boolean names) {
		if (Categorys == null || Categorys.size() == 0)
			return null;
		List<String> result = new ArrayList<String>();
		for (IdNameItemInfo info : Categorys) {
			int num = 0;
			try {
				num = Integer.parseInt(info.getDescription());
			} catch (Exception e) {}
			if (num > 0) {
				result.add(names ? info.getName() + " (" + num + ")" : info.getId());
			}
		}
		return result;
	}

	public void Release() {
		int len = getSize();
		for (int i = 0; i < len; i++) {
			ProductInfo item = getItem(i);
			if (item != null) {
				item.Release();
			}
		}
		clear();
	}
}
