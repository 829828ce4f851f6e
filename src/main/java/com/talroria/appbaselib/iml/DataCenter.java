/*
 * Routes each response to a single handler found through ServiceLoader. The first IDataIntercept
 * that claims the command consumes it. Otherwise, for a success code, the first IDataConvert that
 * claims it turns the JSON into an object for the listeners. Failing both, the raw JSON string
 * goes to the listeners. Listeners always receive sureCmd, not cmd.
 */
package com.talroria.appbaselib.iml;

import com.talroria.appbaselib.log.KLog;

import java.util.Iterator;
import java.util.ServiceLoader;

class DataCenter {
    /**
     * Built eagerly, so both loaders are created when the class is first used.
     */
    private static final DataCenter ourInstance = new DataCenter();

    static DataCenter getInstance() {
        return ourInstance;
    }

    /**
     * These are single-use iterators. loadIml takes fresh ones from the cached loaders on every
     * call, so each call sees all implementations.
     */
    private Iterator<IDataIntercept> dataInterceptList;
    private Iterator<IDataConvert> dataConvertList;
    private ServiceLoader<IDataIntercept> dataInterceptLoader;
    private ServiceLoader<IDataConvert> dataConvertLoader;

    private DataCenter() {
        loadIml();
    }

    private void loadIml(){
        if (dataInterceptLoader == null){
            dataInterceptLoader = ServiceLoader.load(IDataIntercept.class);
        }
        dataInterceptList = dataInterceptLoader.iterator();
        if(dataConvertLoader == null){
            dataConvertLoader = ServiceLoader.load(IDataConvert.class);
        }
        dataConvertList = dataConvertLoader.iterator();
    }

    /**
     * A provider whose call throws is logged and the next one is tried, so one failing intercept
     * or converter does not stop the chain. For example, code -1 skips the converters entirely,
     * and listeners get the JSON string as obj.
     */
    public void handle(int cmd, int code, String json, int sureCmd) {
        boolean handleValue = false;
        loadIml();
        while (dataInterceptList.hasNext()) {
            try {
                IDataIntercept dataIntercept = dataInterceptList.next();
                if (dataIntercept.intercept(cmd)) {
                    dataIntercept.handle(cmd, code, json);
                    handleValue = true;
                    break;
                }
            }catch (Exception e){
                KLog.d("DataCenter handle IDataIntercept error :" + e);
            }
        }

        if (!handleValue){
            //数据转换
            if (code == ErrorCode.SUCCESS) {
                while (dataConvertList.hasNext()) {
                    try {
                        IDataConvert dataConvert = dataConvertList.next();
                        if (dataConvert.canConvert(cmd)) {
                            Object obj = dataConvert.convert(cmd, code, json);
                            // Setting handleValue below keeps the raw-JSON delivery from also
                            // running.
                            AppCoreIml.getInstance().notifyResponse(sureCmd, code, obj);
                            handleValue = true;
                            break;
                        }
                    }catch (Exception e){
                        KLog.d("DataCenter handle IDataConvert error :" + e);
                    }
                }
            }
        }

        if (!handleValue){
            //通知服务器端返回数据
            AppCoreIml.getInstance().notifyResponse(sureCmd, code, json);
        }
    }
}
