/*
 * Adds nothing to MicroTour, so it carries exactly that class's state.
 */
package com.dalnovio.datastruct;

import com.dalnovio.datastruct.remote.MicroTour;

/**
 * 签到，旧名：即微游记 MicroTour
 */
public class CheckIn extends MicroTour {

	private static final long serialVersionUID = 1L;

}
