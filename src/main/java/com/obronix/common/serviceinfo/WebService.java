/*
 * Builds the two GET requests for service info on RequestExecutor, both parsed by
 * InnerResultParser. The primary request is addressed by the SERVICE_INFO_V2 url key through
 * NvwaURLBuilder and carries the cached md5 plus use_type, while the backup request carries an
 * explicit requestUrl and always an empty md5. Each returns an Observable that ServiceInfoManager
 * chains and filters.
 */
package com.obronix.common.serviceinfo;

import app.http.request.RequestDefinition;

import com.quavatro.ingkee.network.http.RequestExecutor;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.serviceinfo.http.NvwaURLBuilder;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import org.json.JSONObject;

import rx.Observable;

class WebService {
    static Observable<RspInkeDefault<ServiceInfoModel>> reqServiceInfo(boolean isNvwa, String md5) {

        ReqServiceInfoParam param = new ReqServiceInfoParam();
        param.md5 = md5;

        // use_type is "1" only when fetching for the Nvwa store.
        if (isNvwa) {
            param.use_type = "1";
        } else {
            param.use_type = "0";
        }

        return RequestExecutor.getInstance(ServiceInfoContext.getAppContext()).get(param, new InnerResultParser(), null, (byte) 0);

    }

    static Observable<RspInkeDefault<ServiceInfoModel>> reqServiceInfoFromBackupHost(String backupHost) {

        ReqServiceInfoFromBkParam param = new ReqServiceInfoFromBkParam();
        param.md5 = "";
        param.requestUrl = backupHost;

        return RequestExecutor.getInstance(ServiceInfoContext.getAppContext()).get(param, new InnerResultParser(), null, (byte) 0);

    }

    @RequestDefinition.Path(urlKey = "SERVICE_INFO_V2", builder = NvwaURLBuilder.class)
    static private class ReqServiceInfoParam extends ParamEntity {
        public String md5 = "";
        public String use_type = "0"; // 0 旧服务 1 Nvwa服务
    }

    @RequestDefinition.Path(builder = NvwaURLBuilder.class)
    static private class ReqServiceInfoFromBkParam extends ParamEntity {
        public String md5 = "";
    }


    private static class InnerResultParser extends RspInkeDefault<ServiceInfoModel> {
        InnerResultParser() {
            super(ServiceInfoModel.class);
        }

        @Override
        public boolean parserBody(String rawResult, JSONObject rawObj) {
            // A body that fails to parse leaves resultEntity null and reports failure, so
            // ServiceInfoManager's takeFirst filter skips that reply.
            resultEntity = Parser.parse(rawResult);
            return resultEntity != null;
        }
    }
}
