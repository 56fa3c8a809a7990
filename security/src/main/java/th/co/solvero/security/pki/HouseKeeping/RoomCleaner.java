package th.co.solvero.security.pki.HouseKeeping;

/**
 * Package-private helper that hands removal work to the HouseKeeper it was built with.
 */
class RoomCleaner {
	// Attributes
	private HouseKeeper keeper;

	/********************************************************************************************************************/
	/*
	 * Constructor
	 */

	/**
	 * Construct this RoomCleaner object
	 * 
	 * @param keeper
	 *            HouseKeeper object where the room add to
	 */

	public RoomCleaner(HouseKeeper keeper) {
		this.keeper = keeper;
	}

	void dropAgent(AgentProfile agent)
			throws AgentProfileNotFoundException, AgentProfileVerifyException, ConfigFailException {
		// Removal goes to the keeper, so its exceptions pass through unchanged.
		keeper.removeAgentProfile(agent);
	}
}
