package com.ixrotro.modules.CloudScript.events;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;

import net.solvato.macros.interfaces.IMacroEvent;
import net.solvato.macros.interfaces.IMacroEventVariableProvider;
import net.solvato.macros.permissions.MacroModPermissions;

public class CloudScriptMacroEvent implements IMacroEvent
    {
        /**
         * Internal ID
         */
        protected int id = -1;
        
        /**
         * Mappable / display name
         */
        protected String name;

        /**
         * Variable provider constructor for providers bound to this event
         */
        protected Constructor providerConstructor;
        
        /**
         * Whether the event requires a permission check
         */
        protected boolean permissible = false;
        
        /**
         * Permission group (optional)
         */
        protected String permissionGroup = null;

        /**
         * Ctor
         * 
         * @param id Event ID
         * @param name Mappable name of the event
         * @param permissible Whether the event requires a permission check
         * @param permissionGroup Permission group (optional)
         */
        public CloudScriptMacroEvent(int id, String name, boolean permissible, String permissionGroup)
        {
            this.id = id;
            this.name = name;
            this.permissible = permissible;
            this.permissionGroup = permissionGroup;
            
            // Look up a variable provider class named "<EventName>Provider" in the providers sub-package
            if (name.startsWith("on")) name = "O" + name.substring(1);
            if (name.startsWith("On"))
            {
                try
                {
                    String pkg = "com.ixrotro.modules.CloudScript.events";
                    Class providerBaseClass = this.getClass();
                    
                    try
                    {
                        Package providerPackage = providerBaseClass.getPackage();
                        if (providerPackage == null)
                        {
                            String className = providerBaseClass.getName();
                            int classNameLength = providerBaseClass.getSimpleName().length();
                            pkg = providerBaseClass.getName().substring(0, className.length() - classNameLength - 1);
                        }
                        else
                        {
                            pkg = providerPackage.getName();
                        }
                    } 
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    
                    String classToGet = pkg + ".providers." + name + "Provider";
                    Class providerClass = providerBaseClass.getClassLoader().loadClass(classToGet);
                    this.setVariableProviderClass(providerClass);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Set the {@link IMacroEventVariableProvider} implementation class for
         * this event to assign new instances from when requested.
         * 
         * @param providerClass Provider implementation class
         * @throws NoSuchMethodException if a matching method is not found
         * @throws SecurityException If security rules are violated by
         *             getConstructor
         */
        @SuppressWarnings("unchecked")
        public void setVariableProviderClass(Class providerClass)
                throws NoSuchMethodException, SecurityException
        {
            if (IMacroEventVariableProvider.class.isAssignableFrom(providerClass))
            {
                this.providerConstructor = providerClass.getConstructor(IMacroEvent.class);
            }
        }

        /* (non-Javadoc)
         * @see net.solvato.macros.interfaces.IMacroEvent#getId()
         */
        @Override
        public int getId()
        {
            return this.id;
        }
        
        public int getMappingId()
        {
            return 1000 + this.id;
        }

        public String getName()
        {
            return this.name;
        }
        
        public String getTexture()
        {
        	return "/gui/macrosGuiExt.png";
        }
        
        public boolean isPermissible()
        {
        	return this.permissible;
        }
        
        public String getPermissionName()
        {
        	return "events." + (this.permissionGroup == null ? "" : this.permissionGroup + ".") + this.getName().toLowerCase();
        }
        
        public String getPermissionGroup()
        {
        	return this.permissionGroup;
        }
        
        public boolean checkPermission()
        {
            return !this.permissible || MacroModPermissions.hasPermission(this.getPermissionName());
        }

        /**
         * Get a new provider instance for this event
         * 
         * @param instanceVariables simple variable names to add to
         *            IMacroEventVariableProviders
         * @return provider instance
         */
        @Override
        public IMacroEventVariableProvider getVariableProvider(String[] instanceVariables)
        {
            if (this.providerConstructor != null)
            {
                try
                {
                    IMacroEventVariableProvider provider = (IMacroEventVariableProvider)this.providerConstructor.newInstance(this);
                    if (provider == null) return null;
                    
                    provider.initInstance(instanceVariables);
                    return provider;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        public void saveTo(PrintWriter writer)
        {
            String prefix = "Event[" + this.getMappingId() + "].";
            
            writer.println(prefix + "Name=" + this.name);
        }

        public void loadFrom(String line, String key, String value)
        {
        }
    }
