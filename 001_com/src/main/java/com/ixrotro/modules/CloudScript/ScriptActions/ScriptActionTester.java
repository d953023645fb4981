package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Core.CloudScriptCore;
import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import java.lang.reflect.Method;

import net.solvato.macros.LiteModMacros;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionTester extends ScriptAction {

	public ScriptActionTester()
	{
		super("tester");
	}

	@Override
	public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params)
	{        try {


			Method[] methods = LiteModMacros.class.getMethods();

			Class minecraftClass = null;

			Method getMinecraft = null;

			for (Method method : methods) {
				if (method.getName().equals("onRunGameLoop")) {
					minecraftClass = method.getParameterTypes()[0];
					break;
				}
			}

			for (Method method : minecraftClass.getMethods()) {
				if (method.getReturnType().equals(minecraftClass)) {
					getMinecraft = method;
					break;
				}
			}

			Object mc = getMinecraft.invoke(minecraftClass);

			Object Session = mc.getClass().getField(CloudScriptCore.getName(getMinecraft.getName(), "k", "field_71449_j")).get(mc);

			String nick = (String) Session.getClass().getField(CloudScriptCore.getName(getMinecraft.getName(), "a", "field_74286_b")).get(Session);

			provider.actionAddChatMessage("Resultado: " + nick);
			return null;

		}catch (Exception e){
			provider.actionAddChatMessage("erro: "+e.toString());
		}

		return null;
	}

	@Override
	public void onInit()
	{
		this.registerAction(this);
	}

}
