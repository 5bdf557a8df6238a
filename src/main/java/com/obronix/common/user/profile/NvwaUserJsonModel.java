/*
 * User model that carries the raw profile JSON string, which NvwaUserJsonHelper reads and
 * rewrites.
 */
package com.obronix.common.user.profile;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.NvwaUserModel;

public final class NvwaUserJsonModel extends NvwaUserModel<NvwaUserProfile> {

	public String profileJson;
}
