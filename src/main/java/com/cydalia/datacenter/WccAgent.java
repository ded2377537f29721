package com.cydalia.datacenter;

import android.content.Context;

import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

/**
 * Template for loading data: optional cache lookup, then network request, parse into tmpData, and
 * finally Build merges it into Data.
 */
public abstract class WccAgent<T> {
	
	/**
	 * Bit values; LoadOnce (12) is LocalAble (4) plus 8. Execute only tests Action against zero.
	 */
	public interface DataAction{
		static final int RunAble = 1;
		static final int PageAble = 2;
		static final int LocalAble = 4;
		static final int LoadOnce = 12;
		static final int HistoryAble = 16;
	}
	
	final String TAG="WccAgent";
	
	int Action;
	T Data;
	T tmpData;
	Context context;
	
	
	/*************************** public interface *******************************/
	/*
	 公开控制接口
	 */
	/**
	 *<br>功能简述: 设置上下文
	 * @param context
	 */
	public final void setContext(Context context) {
		this.context = context;
	}
	
	private boolean hasError;
	public boolean hasError(){
		return hasError;
	}
	public void setHasError(boolean hasError){
		this.hasError = hasError;
	}
	
	/**
	 *<br>功能简述: 设置执行内容
	 * @param act 非0执行
	 */
	public void setAction(int act) {
		this.Action = act;
	}
	

    /**
     *<br>功能简述: 获取上次数据
     * @return
     */
    public T getCurData() {
            return Data;
    }

    void Print() {

    }


	/**
	 * Null Args or Action 0 does nothing beyond storing the context. hasError is set up front and
	 * cleared only after Build succeeds, so every other path leaves it true.
	 */
	public final void Execute(Context context, WccMapCache Args) {
		this.setContext(context);
		if( Args == null ) {
			return;
		}
		if( Action != 0 ) {
            setHasError(true);
			//搜索关键字
			String Key=null;
			// If the key cannot be built, Key stays null, which skips the cache for both reading
			// and writing.
			try{
				Key = MakeSearchKey(Args);
			}catch(Exception ne){
			}
			
			//读取过的历史
			WccMapCache ResultCache = (WccMapCache)Args.get("ResultCache");
			String resultJson=null;
			if (ResultCache!=null &&Key!=null){
				resultJson=(String) ResultCache.get(Key);
			}
			
			if (resultJson==null &&Action!=0){
			//网络请求
			resultJson = DataRequest(Args);
			if(Validator.IsNumber(resultJson)){
				setHasError(true);
			}
			}
			
			//解析到中间数据
			tmpData = CreateTmpData();
			boolean isAvailable = false;
			
			// An interrupt sets Action to 0, which skips parsing and Build. It also stays 0 for
			// later Execute calls until setAction is called.
			if( Thread.currentThread().isInterrupted() ) {
				Action = 0;
			}

			if (Action!=0){
			isAvailable = Parser(resultJson, tmpData, Args);
			}
			
			// Only responses that parsed successfully are cached.
			if (isAvailable && ResultCache!=null && Key !=null && resultJson!=null){
			ResultCache.put(Key, resultJson);				
			}
						
			// 包装至前台显示数据
			if( Thread.currentThread().isInterrupted() ) {
				Action = 0;
			}
			// When parsing fails or Build throws, tmpData is released. On success ReleaseTmpData
			// is not called.
			if( Action!=0  && isAvailable) {
				try {
					Build(Data, tmpData, Args);
                    setHasError(false);
				} catch (Exception e) {
					e.printStackTrace();
					ReleaseTmpData();
				}
			}else{
				ReleaseTmpData();
			}
		}
	}
	
	/*
	 通过参数指定数据请求
	 */
	/**
	 *<br>功能简述: 生成搜索关键字
	 * @param Args
	 * @return
	 */
	abstract String MakeSearchKey(WccMapCache Args)throws Exception;
	/**
	 *<br>功能简述: 解析函数
	 * @param strJson 返回的原始数据
	 * @param outData 离屏数据
	 * @param Args 参数
	 * @return
	 */
	abstract boolean Parser(String strJson, T outData, WccMapCache Args);
	/**
	 *<br>功能简述: 数据包装
	 * @param curdata 当前数据
	 * @param newdata 新解析数据
	 * @param Args 参数
	 * @throws Exception
	 */
	abstract void Build(T curdata, T newdata, WccMapCache Args)throws Exception;
	/**
	 *<br>功能简述: 将数据删除
	 */
	abstract void ReleaseData();
	/**
	 *<br>功能简述: 将数据删除
	 */
	abstract void ReleaseTmpData();
	/**
	 *<br>功能简述: 创建中间数据
	 * @return
	 */
	abstract T CreateTmpData();
	/**
	 *<br>功能简述: 请求数据
	 * @param Args 参数
	 * @return
	 */
	abstract String DataRequest(WccMapCache Args);

}
