package com.talnetix.tech.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** Class to allow any object to obtain command line input from the keyboard.
 * The constructor takes the target object.
 * The user may type in the method name. If there are any args to a function call
 * They must be separated by white space and will be passed to the function as
 * strings, unless the function signature shows that a numeric is required.
 * The user can just enter a question mark to get a listing of all available
 * methods on the object.
 *
 */
public class CmdLine {

    private Object myTargetObject;
    private Method[] myMethods;
    private Method myTargetMethod;
    private Object[] myParams;
    private String methodName;

    private Vector myStringParams; // This is used to gather command line input.  All
                            // input words will be here.


    /** Construct a parser for getting method-call input on the command line.
     Methods of the given object will be called on input
     @param obj target of the methods.
     */
    public CmdLine(Object obj) throws IOException
    {
        myTargetObject = obj;
        // Only methods declared by the target's own class are listed, including non-public ones.
        // Inherited methods are not.
        myMethods = myTargetObject.getClass().getDeclaredMethods();
        myStringParams = new Vector();
        // The constructor never returns normally. run() loops until readInput throws.
        run();
    }

    /** Display a prompt and read for commands.
     If a valid API is found it is invoked on the object */
    private void run() throws IOException
    {
        while (true)
        {
            prompt(); //create a user prompt
            readInput(); //get one method and its params from the command line
            // A blank line leaves methodName null, so it lists the methods just as "?" does.
            if (methodName == null || methodName.equals("?"))
            {
                printAllMethods();
            }
            else
            {
                findMatchingMethod(); //find the Java method that was looked up
                invokeMethod(); //carry out the user request set up in findMatchingMethod()
            }
            // Clears the name and arguments. readInput takes the first word as the method name
            // only while methodName is null.
            reset();
        }
    }


    /** Display a command prompt */
    private void prompt()
    {
        System.out.print(myTargetObject.getClass().getName() + "> ");
        System.out.flush();
    }

    /** Read the command and parameters off the command line
     The method name is the first word in the input.  The rest
     of the words are the method parameters. They are separated by white space */
    private void readInput() throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        String line = br.readLine();
        // This is an exact, case-sensitive match. The IOException carries QUIT, or the end of
        // input, out of run() and out of the constructor.
        if (line == null || line.equals("QUIT"))
        {
            throw new IOException("Quitting...");
        }
        StringTokenizer st = new StringTokenizer(line);
        while (st.hasMoreTokens())
        {
            String str = st.nextToken();
            // The first token becomes the method name, and the rest are kept in order as
            // arguments.
            if (methodName == null)
            {
                methodName = str;
            }
            else
            {
                myStringParams.addElement(str); //store these in command line order
            }
        }
    }

    /** Reset the object. Called at the end of a round of command processing */
    private void reset()
    {
        methodName = null;
        myStringParams.removeAllElements();
    }

    private void echoLine()
    {
        System.out.println("MethodName = " + methodName);
        Enumeration en = myStringParams.elements();
        while (en.hasMoreElements())
        {
            System.out.println(en.nextElement().toString());
        }
    }

    private void printAllMethods()
    {
        System.out.println("--- Available Methods ---");
        Method[] methodArray = myTargetObject.getClass().getDeclaredMethods();
        for (int i = 0; i < methodArray.length; i++)
        {
            String methodName = methodArray[i].getName();
            System.out.println(methodName);
        }
        System.out.println();
    }

    /** Use this to convert String to objects of the right class type */
    private Object makeParam(String str, Class theClass) throws IllegalArgumentException
    {
        // Only primitive double, long, float, int and boolean parameters are converted. A bad
        // number throws NumberFormatException, which is an IllegalArgumentException, so the
        // caller's catch sees it.
        if (theClass == Double.TYPE)
        {
            return new Double(str);
        }
        else if (theClass == Long.TYPE)
        {
            return new Long(str);
        }
        else if (theClass == Float.TYPE)
        {
            return new Float(str);
        }
        else if (theClass == Integer.TYPE)
        {
            return new Integer(str);
        }
        else if (theClass == Boolean.TYPE)
        {
            // Any word is accepted here. Only "true", ignoring case, gives true.
            return new Boolean(str);
        }
        else if (theClass.isInstance(str))
        {
            return str;
        }
        throw new IllegalArgumentException("Unknown param " + str + ". Class=" + theClass.getName());

    }

    /** Looks up a method for the specifed target object using the name
     * and given parameters.  The strings from the command line are
     * matched up to the method.
     */
    private void findMatchingMethod()
    {
        boolean success = false;
        Method possibleMethod = null;
        // Takes the first declared method with a matching name and argument count whose arguments
        // all convert. Overloads with the same count are tried in getDeclaredMethods order, which
        // is not fixed.
        for (int i = 0; i < myMethods.length; i++)
        {
            try
            {
                possibleMethod = myMethods[i];
                //Let's see if we can find a match now
                if (possibleMethod.getName().equals(methodName))
                {
                    if (possibleMethod.getParameterTypes().length == myStringParams.size())
                    {
                        //we have a method with the right name and the right number of params
                        myParams = new Object[possibleMethod.getParameterTypes().length];
                        for (int j = 0; j < myStringParams.size(); j++)
                        {
                            myParams[j] = makeParam((String) myStringParams.get(j), possibleMethod.getParameterTypes()[j]);
                        }
                        success = true; //break out of the for loop
                        break;
                    }
                }
            }
            catch (IllegalArgumentException iae)
            {
                // A failed conversion prints its reason, and the search moves on to the next
                // candidate.
                System.out.println(iae.getMessage());
            }
        }

        if (success)
        {
            // myParams matches this method only on success. A failed candidate's partly filled
            // array is replaced the next time one matches.
            myTargetMethod = possibleMethod;
        }
        else
        {
            // Null tells invokeMethod to do nothing.
            myTargetMethod = null;
            System.out.println("ERROR - No such method");
            printAllMethods();
        }
    }

    /** Invokes the method found by findMatchingMethod() on the target object
     * with the converted parameters, and prints the return value, if any
     */
    private void invokeMethod()
    {
        Object retVal;
        try
        {
            if (myTargetMethod != null)
            {

                // Non-public methods fail here with IllegalAccessException, because their
                // accessibility is not changed. Void methods return null, so nothing is printed.
                // Exceptions from the target come wrapped in InvocationTargetException.
                retVal = myTargetMethod.invoke(myTargetObject, myParams);
                if (retVal != null)
                {
                    System.out.println("retVal = " + retVal.toString());
                }
            }
        }
        catch (IllegalAccessException illegalAccessException)
        {
            System.out.println("IllegalAccessException " + illegalAccessException.getMessage());
        }
        catch (InvocationTargetException invocationTargetException)
        {
            invocationTargetException.printStackTrace();
            System.out.println("InvocationTargetException " + invocationTargetException.getMessage());
        }
        catch (IllegalArgumentException iae)
        {
            System.out.println(iae.getMessage());
        }
    }



}
