/*
 * Tests the file-backed facade: when initData goes back to the server for the month, the HTTP
 * loader used on its own, and holding system-data writes. A new facade is built whenever the test
 * must see only what reached the files.
 */
package ru.xe.kon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ru.xe.kon.core.KonConnectException;
import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.KonHttpFacadeImpl;
import ru.xe.kon.core.model.SystemDataField;
import ru.xe.kon.ui.FileFactoryAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class KonFacadeImplFileTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Beans.facade = newFacade();
	}

	private static KonFacade newFacade() {
		return new KonFacadeImplFile(FileFactoryAndroid.getInstance(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void theMonthIsReloadedOnlyWhenNotLoadedForTheCurrentMonth() throws Exception {
		// The first load registers, so the app counts as new.
		assertTrue(Beans.facade.initData());
		assertTrue(Beans.facade.isIsNewApp());
		// A fresh facade over the same files, with the server down, shows that the stored month is
		// used and no registration repeats.
		Beans.facade = newFacade();
		StubServer.stop();
		try {
			// loaded for this month: no server needed, and no new registration
			assertTrue(Beans.facade.initData());
			assertFalse(Beans.facade.isIsNewApp());
			Map<String, String> sysData = Beans.facade.getSysData();
			int month = Calendar.getInstance().get(Calendar.MONTH);
			// Marks the data as loaded for the previous month: in January (0) this stores 11.
			sysData.put(SystemDataField.CURRENT_MONTH.name(), String.valueOf((month + 11) % 12));
			Beans.facade.saveSysData(sysData);
			Beans.facade = newFacade();
			try {
				// A stale month needs the server, so with the server stopped this must throw.
				Beans.facade.initData();
				fail("a month of another month is not reloaded");
			} catch (KonConnectException expected) {
			}
		} finally {
			StubServer.start();
		}
		// With the server back, the same facade loads, and the stored month is the current one
		// again.
		assertTrue(Beans.facade.initData());
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.MONTH)),
				newFacade().getSysData().get(SystemDataField.CURRENT_MONTH.name()));
	}

	@Test
	public void aLoaderMadeWithoutAFacadeRegistersAndLoads() throws Exception {
		// Registration from an empty map must return an application id.
		assertTrue(new KonHttpFacadeImpl().registration(new HashMap<String, String>())
				.containsKey(SystemDataField.APPLICATION_ID.name()));
		Beans.facade.initData();
		// getData is given the registered system data that initData stored.
		assertFalse(new KonHttpFacadeImpl().getData(Beans.facade.getSysData(), false).getDayInfos().isEmpty());
	}

	@Test
	public void writesAreHeldWhileSavingIsSwitchedOff() {
		// While saving is off, the remind time set in memory must not reach the files, so a fresh
		// facade reads the default 0. After saving is switched back on and saveSysData runs, it
		// reads 4.
		Beans.facade.dontSaveSysData();
		Beans.facade.setRemindTime(4);
		assertEquals(0, newFacade().getRemindTime());
		Beans.facade.needSaveSysData();
		Beans.facade.saveSysData();
		assertEquals(4, newFacade().getRemindTime());
	}
}
