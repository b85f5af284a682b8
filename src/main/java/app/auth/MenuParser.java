/*
 * Stores menu data from a JSON response into the site-wide menu state. The constructor registers
 * which menu to request. parseResponse handles the "user" and "navigation" keys independently:
 * each present, non-null subtree is parsed into a PageInfo, persisted as a preference keyed by the
 * current menu hash, set as the static current menu and pushed to every registered listener.
 */
package app.auth;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;

import tordelor.site.TordelorSite;
import logging.Log2;
import page.PageInfo;

public final class MenuParser extends MenuLoader {
    public MenuParser(final String menu) {
        // Only "user" and "navigation" register a menu; any other name registers none, and a null
        // name throws NullPointerException.
        if(menu.equals("user")){
            addMenus(Collections.singletonList("user"));
        } else if(menu.equals("navigation")){
            addMenus(Collections.singletonList("navigation"));
        }
    }

    @Override
    public final boolean parseResponse(final JsonNode jsonNode) {
        Log2.debug("parse response");
        // The mapper is used only to create the wrapper object node.
        JsonFactory nodeFactory = new JsonFactory();
        ObjectMapper nodeMapper = new ObjectMapper(nodeFactory);
        nodeFactory.setCodec(nodeMapper);

        JsonNode userMenu = jsonNode.get("user");
        if(userMenu != null && !userMenu.isNull()) {
            PageInfo page = PageInfo.parse(userMenu);
            ObjectNode node = nodeMapper.createObjectNode();
            // getUserMenu runs first whenever the hash is unset, and the hash is read only after
            // that call.
            if (TordelorSite.userMenuHash == null) {
                TordelorSite.getUserMenu();
            }
            String menuHash = TordelorSite.userMenuHash;
            // The saved preference is a one-key object mapping the hash to the raw menu JSON, e.g.
            // {"<hash>": {...}}.
            node.set(menuHash, userMenu);

            TordelorSite.savePreference("UserMenu", node.toString());
            TordelorSite.userMenu = page;
            Log2.debug("User menu data updated.");
            ArrayList<TordelorSite.SiteMenuListener> listeners = TordelorSite.menuListeners;
            // Null listener entries are skipped; an empty list only logs a warning, and the new
            // menu stays stored.
            if (!listeners.isEmpty()) {
                for (TordelorSite.SiteMenuListener menuListener : listeners) {
                    if (menuListener != null) {
                        menuListener.userMenuUpdate(TordelorSite.userMenu);
                    }
                }
            } else {
                Log2.warn("User menu data updated - no listeners");
            }
        }

        JsonNode navMenu = jsonNode.get("navigation");
        if(navMenu != null && !navMenu.isNull()) {
            PageInfo page = PageInfo.parse(navMenu);
            ObjectNode node = nodeMapper.createObjectNode();
            if (TordelorSite.navigationMenuHash == null) {
                TordelorSite.getNavigationMenu();
            }
            String menuHash = TordelorSite.navigationMenuHash;
            node.set(menuHash, navMenu);
            TordelorSite.savePreference("NavigationMenu", node.toString());

            TordelorSite.navigationMenu = page;
            Log2.debug("Navigation menu data updated.");

            ArrayList<TordelorSite.SiteMenuListener> listeners = TordelorSite.menuListeners;
            if (!listeners.isEmpty()) {
                for (TordelorSite.SiteMenuListener menuListener : listeners) {
                    if (menuListener != null) {
                        menuListener.navigationMenuUpdate(TordelorSite.navigationMenu);
                    }
                }
            } else {
                Log2.warn("Navigation menu data updated - no listeners");
            }
        }
        // Returns true even when neither key was present and nothing changed.
        return true;

    }
}
