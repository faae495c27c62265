package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import norterex.Category;

class AppControllerTest {
    private Display display;

    @BeforeEach
    void start() {
        display = AppController.start();
    }

    @AfterEach
    void closeWindows() {
        Arrays.stream(display.getShells()).forEach(Shell::dispose);
    }

    @Test
    void startOpensTheMainWindowWithItsMenu() {
        final Shell[] shells = display.getShells();
        assertEquals(1, shells.length);
        assertEquals(Category.main, shells[0].getData());
        assertEquals("&Window", shells[0].getMenuBar().getItem(0).getText());
        assertNotNull(shells[0].getImages()[0]);
    }

    @Test
    void windowMenuOpensANewWindowAndTheLogWindow() {
        final MenuItem[] items = display.getShells()[0].getMenuBar().getItem(0).getMenu().getItems();
        select(items, "New Window");
        assertEquals(2, display.getShells().length);
        select(items, "Log");
        assertEquals(1, Arrays.stream(display.getShells()).filter(s -> s.getData() == Category.log).count());
    }

    private static void select(MenuItem[] items, String text) {
        Arrays.stream(items).filter(i -> i.getText().equals(text)).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
    }
}
