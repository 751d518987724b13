package com.amazon.device.ads;

/**
 * AdControllerWrapper is an intermediary between different components of the SDK and {@link AdController}. Every call
 * is forwarded to the {@link AdController} that the {@link AdControllerOwner} currently holds.
 *
 */
class AdControllerWrapper implements AdControllerAccess {
	private final AdControllerOwner owner;

	AdControllerWrapper(AdControllerOwner owner) {
		this.owner = owner;
	}

    /**
     * Gets the ad data for the {@link AdController} that is currently associated with the {@link AdControllerWrapper}.
     *
	 * @return The ad data for the {@link AdController} that is currently
     *         associated with the {@link AdControllerWrapper}.
	 */
	@Override
	public AdData getSession() {
		// The controller is fetched from the owner on every call instead of being kept here, so a
		// controller the owner replaces is used at once.
		return owner.getAdController().getAdData();
	}

	@Override
	public AdController getController() {
		return owner.getAdController();
	}

	@Override
	public int loadAd(AdLoader.AdLoadRequest request) {
		return owner.loadAd(request);
	}
}
