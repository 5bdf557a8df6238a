/*
 * Singleton UserSDK bound to NvwaUserJsonModel. The Holder class creates its one instance on the
 * first getInstance call, and getModelClass tells the base class which model type to use.
 */
package com.obronix.common.user.profile;

import com.obronix.common.user.api.UserSDK;

public final class NvwaUserSDK extends UserSDK<NvwaUserJsonModel> {

	public static NvwaUserSDK getInstance() {
		return Holder.instance;
	}

	private NvwaUserSDK() {

	}

	@Override
	protected Class<NvwaUserJsonModel> getModelClass() {
		return NvwaUserJsonModel.class;
	}

	private static class Holder {
		private static final NvwaUserSDK instance = new NvwaUserSDK();
	}
}
