/*
 * Process-wide singleton that builds ProductLicense subclasses by reflection. The class comes from
 * setLicenseClass or, on first use, from the product.license.class system property, and is cached
 * in licenseClass. Each create overload looks up the public constructor that takes a String or a
 * Path and invokes it. create() passes "" to the String constructor. Every lookup or construction
 * failure is logged and gives null.
 */
package com.dorlatro.license.l4j;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a very simple factory to hide setting the class name in system properties and such.
 *
 */
public class ProductLicenseFactory {
  private static Logger logger=LoggerFactory.getLogger(ProductLicenseFactory.class);

  private static ProductLicenseFactory instance=new ProductLicenseFactory();

  private Class licenseClass=null;

  /**
   * Only a successful load is cached; a blank property or an unknown class returns null, and the
   * next call tries the lookup again.
   */
  private Class getLicenseClass() {
    if (licenseClass!=null) return licenseClass;
    
    final String licenseClazzName=System.getProperty("product.license.class", "");
    if ("".compareTo(licenseClazzName)==0) {
      logger.error("Specify product.license.class");
      return null;
    }

    try {
      licenseClass=Class.forName(licenseClazzName);
    }
    catch (ClassNotFoundException ex) {
      logger.error("Cannot find product.license.class", ex);
      licenseClass=null;
    }
    return licenseClass;
  }

  public static ProductLicenseFactory getInstance() {
    return instance;
  }

  /**
   * Takes precedence over the system property; passing null makes the next create fall back to the
   * property lookup.
   */
  public void setLicenseClass(Class licenseClass) {
    this.licenseClass=licenseClass;
  }

  public ProductLicense create() {
    return create("");
  }
  
  /**
   * Needs a public constructor that takes a String. An exception thrown inside that constructor
   * arrives as InvocationTargetException and yields null.
   */
  public ProductLicense create(final String licenseString) {
    final Class licenseClazz=getLicenseClass();
    if (licenseClazz==null) return null;

    final Constructor licenseConstrutor;
    try {
      licenseConstrutor=licenseClazz.getConstructor(String.class);
    }
    catch (NoSuchMethodException|SecurityException ex) {
        logger.error("Bad product.license.class", ex);
        return null;
    }

    final ProductLicense productLicense;
    try {
      productLicense=(ProductLicense)licenseConstrutor.newInstance(licenseString);
    }
    catch (IllegalArgumentException|InvocationTargetException|InstantiationException|IllegalAccessException ex) {
      logger.error("Cannot create Product License", ex);
      return null;
    }

    return productLicense;
  }

  /**
   * A missing file makes the Path constructor throw IOException, which arrives here wrapped in
   * InvocationTargetException and turns into a null result.
   */
  public ProductLicense create(final Path licenseFilePath) {
    final Class licenseClazz=getLicenseClass();
    if (licenseClazz==null) return null;

    logger.info("Activation license file: "+licenseFilePath.toAbsolutePath());

    final Constructor licenseConstrutor;
    try {
      licenseConstrutor=licenseClazz.getConstructor(Path.class);
    }
    catch (NoSuchMethodException|SecurityException ex) {
      logger.error("Bad product.license.class", ex);
      return null;
    }

    final ProductLicense productLicense;
    try {
      productLicense=(ProductLicense)licenseConstrutor.newInstance(licenseFilePath);
    }
    catch (IllegalArgumentException|InvocationTargetException|InstantiationException|IllegalAccessException ex) {
      logger.error("Cannot create Product License", ex);
      return null;
    }

    return productLicense;
  }
}
