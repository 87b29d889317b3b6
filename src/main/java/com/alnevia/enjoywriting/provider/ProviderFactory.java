/*
 * Chooses which IDataProvider and IUserProvider implementations the app uses, returning either the
 * mock or the real singletons. Both factory methods branch on the same TYPE constant, so changing
 * TYPE switches data and user providers together.
 */
package com.alnevia.enjoywriting.provider;

import com.alnevia.enjoywriting.provider.mock.DataProviderMockImpl;
import com.alnevia.enjoywriting.provider.mock.UserProviderMockImpl;
import com.alnevia.enjoywriting.provider.real.DataProviderRealImpl;
import com.alnevia.enjoywriting.provider.real.UserProviderRealImpl;

/**
 * provider实现工厂
 */
public class ProviderFactory {
    public static final Integer TYPE_MOCK = 0;
    public static final Integer TYPE_REAL = 1;
    public static final Integer TYPE = TYPE_REAL;

    /**
     * 创建数据接口实现
     * @return
     */
    public static IDataProvider createDataProvider(){
        // A reference comparison of Integer objects; it is true because TYPE holds the very object
        // TYPE_REAL refers to.
        if(TYPE == TYPE_REAL){
            return DataProviderRealImpl.getInstance();
        }
        return DataProviderMockImpl.getInstance();
    }

    /**
     * 创建用户接口实现
     * @return
     */
    public static IUserProvider createUserProvider(){
        if(TYPE == TYPE_REAL){
            return UserProviderRealImpl.getInstance();
        }
        return UserProviderMockImpl.getInstance();
    }

}
