package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.solvato.macros.core.Macro;
import net.solvato.macros.core.MacroModCore;
import net.solvato.macros.core.Macros;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.solvato.macros.scripting.api.ReturnValue;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionisRunning extends ScriptAction {

    public static ArrayList<Macro> RunningMacros;

    public ScriptActionisRunning() {

        super("isrunning");
    }

    public boolean isThreadSafe() {
        return false;
    }

    @Override
    public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams,
                                String[] params) {
        if (params.length > 0) {
            String macroId = ScriptCore.parseVars(provider, macro, params[0], false);
            int id = ScriptCore.tryParseInt(macroId, -1);
            boolean running = false;
            if (RunningMacros == null){
                provider.actionAddChatMessage("Nao foi possivel acessar as macros em execuçao");
                return null;
            }
            for (Macro runningMacro : RunningMacros) {
                if (id != -1 && runningMacro.getID() == id) {
                    running = true;
                } else if (runningMacro.getDisplayName().equals(macroId)) {
                    running = true;
                }
                if (running) break;
            }
            if (params.length > 1) {
                String variableName = ScriptCore.parseVars(provider, macro, params[1], false).toLowerCase();
                ScriptCore.setVariable(provider, macro, variableName, String.valueOf(running));
            }
            return new ReturnValue(running);
        }

        return null;
    }

    @Override
    public void onInit() {
        try {
            Macros m = MacroModCore.getMacroManager();
            Field executingMacros = Macros.class.getDeclaredField("executingMacros");
            executingMacros.setAccessible(true);
            RunningMacros = (ArrayList<Macro>)executingMacros.get(m);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        this.registerAction(this);
    }

}
