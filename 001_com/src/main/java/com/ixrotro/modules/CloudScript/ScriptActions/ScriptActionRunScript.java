package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Core.CloudScriptCore;
import com.ixrotro.modules.CloudScript.Core.Macros.CloudScriptTemplate;
import com.ixrotro.modules.CloudScript.Core.Macros.CloudScriptVariableProvider;
import com.ixrotro.modules.CloudScript.Core.Macros.Script;
import com.ixrotro.modules.CloudScript.Core.ScriptRequestState;
import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import net.arikia.dev.drpc.DiscordEventHandlers;
import net.arikia.dev.drpc.DiscordRPC;
import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.core.MacroTemplate;
import net.solvato.macros.event.Access;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.api.IVariableProvider;

import org.json.JSONObject;
import org.lwjgl.input.Keyboard;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionRunScript extends ScriptAction {
    private static boolean events = false;
    public ScriptActionRunScript() {

        super("run");
    }

    @Override
    public boolean isThreadSafe() { return false; }

    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams,
                                String[] params) {
        if (params.length < 1) return null;

        String macroId = ScriptCore.parseVars(provider, macro, params[0], false);
        IVariableProvider variables = new CloudScriptVariableProvider(params, 1, provider, macro);

        if (CloudScriptCore.getInstance().isOpen()) {

            CloudScriptCore.getInstance().RequestMacro(macroId, (response) -> {
                JSONObject Data = (JSONObject) response[0];
                if (Data.getBoolean("ok")) {
                    Script s = new Script(Data.getJSONObject("package"),variables,new ScriptRequestState(macroId));
                    s.StartMacro();
                } else {
                    if (Data.has("onWhitelist")) {
                        JSONObject onWhitelist = Data.getJSONObject("onWhitelist");
                        CloudScriptTemplate template = Script.createLooseTemplate(onWhitelist.getString("code"),
                                onWhitelist.getString("name"), null
                        );
                        if (template != null)
                            MacroModCore.getMacroManager().playMacro(template,false,null);

                    } else {
                        AbstractionLayer.addChatMessage(Data.getString("message"));
                    }
                }
            });
        }
        return null;
    }
    private static void setupKeys(){
        if (events) return;
        Access.addEvent(1025,"onWebSocketMessage",false,null);
            System.out.println("[CloudScript] Definindo teclas");
            for (int i = 1000;i<1025;i++){
                MacroTemplate Event = MacroModCore.getMacroManager().getMacroTemplate(i,true);
                if (!Event.getKeyDownMacro().toLowerCase().contains("$${event")){
                    if (Event.getKeyDownMacro().contains("$$")){
                        Event.setKeyDownMacro("$${event}$$|"+Event.getKeyDownMacro());
                    }else {
                        Event.setKeyDownMacro("$${event}$$");
                    }
                }
            }
            MacroTemplate Home = MacroModCore.getMacroManager().getMacroTemplate(Keyboard.KEY_HOME,true);
            if (!Home.getKeyDownMacro().contains("$${run(menu)}$$")){
                Home.setKeyDownMacro("$${run(menu)}$$");
            }
            MacroTemplate T = MacroModCore.getMacroManager().getMacroTemplate(Keyboard.KEY_T,true);
            if (!T.getKeyDownMacro().contains("$${chat}$$")){
                T.setKeyDownMacro("$${chat}$$");
            }

        events = true;
    }
    public int onTick(IScriptActionProvider provider) {
        if ("none".equals(ScriptCore.parseVars(provider, null, "%GUI%", false).toLowerCase())){
            setupKeys();
        }
        return 0;
    }
    public static boolean DebugMode = false;

    @Override
    public void onInit() {
        CloudScriptCore.getInstance();

        DiscordEventHandlers handlers = new DiscordEventHandlers.Builder().setReadyEventHandler(CloudScriptCore.getInstance()).build();

        DiscordRPC.discordInitialize("YOUR_DISCORD_APP_ID", handlers, false);
        DiscordRPC.discordRegister("YOUR_DISCORD_APP_ID", "");

        this.registerAction(this);
    }

}
