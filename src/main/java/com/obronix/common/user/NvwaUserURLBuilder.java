package com.obronix.common.user;

import com.quavatro.ingkee.atom.AtomSdk;
import com.obronix.common.network.api.NvwaURLBuilder;

import java.util.Map;

public class NvwaUserURLBuilder extends NvwaURLBuilder {
    public NvwaUserURLBuilder() {
        super();
        // Puts the session as "sid" into the parent's atom params, then sets the map back.
        Map<String, String> map = getAtomParamsMap();
        map.put("sid", AtomSdk.getInstance().getDeviceInfo().getSid());
        setAtomParamsMap(map);
    }
}
