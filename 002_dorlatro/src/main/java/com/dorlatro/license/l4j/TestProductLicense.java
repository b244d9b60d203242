/*
 * Package-private ProductLicense implementation that returns fixed values for the product id, the
 * product and virtual keys, the trial token, the activation and generator URLs, and the security
 * codes. It declares only the no-argument and String constructors, so ProductLicenseFactory can
 * build it through create(String) but not through create(Path).
 */
package com.dorlatro.license.l4j;

class TestProductLicense extends ProductLicense {
  public TestProductLicense() {
    super();
  }
  
  public TestProductLicense(final String licenseString) {
    super(licenseString);
  }

  @Override
  protected String getProductId() {
    return "PRODUCT-ID-PLACEHOLDER";
  }

  @Override
  protected String getProductEncryptionKey() {
    // Key passed to LicenseValidator.validate, both when getLicense parses license text and when
    // activate checks a token first.
    return "30820122300d06092a864886f70d01010105000382010f00303032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e00046da063505477263466a407729cc791b385cb6af7f54202d1137f83e4G82010a02820101008c72fda5d9195374bb43dfade9fbc031ac817067bff0779d9963caf170681415e7c1d24eaee85e900b1b5dcc286136732188bb52791d95446c6b4936167f3ce72e25aae2a151ad2d056e0de710c9a6229f4a0f16b89688653327c55803RSA4204813SHA512withRSAa0c378b2a8a98cf1a64d36d52ba2e35647ed654ec2c87bd4d5d5968771c6a8834710c1e91499c5c5009f45d16e6281a7548c40c4c2d76e9c35f7077fb677d4b1e59f1e7554585dabae0ef2c3537428c7e0f8c13bc5dd09b8813e5a275a909b4f619bd28b4eb0b329fe9496f021da038ec79abefe8e4b0d800755bc59a05cc6546427890706c95d3df9dce6733cae180911c04558d2f7c8a75199773918e17212babbfe5d0203010001";
  }

  @Override
  protected String getVirtualEncryptionKey() {
    // Fallback key that activate tries only when a token fails validation with the product key.
    return "30820122300d06092a864886f70d01010105000382010f00303032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e0004add06048ae8ef67cac652644d0bd816321ff2d03b02e97200462218fG82010a0282010100a7003d66e7e150476f710d240d7cfd0b45a7f5ec754748a70f24001f79cbaeb41aa924f57dab61eef2d3347105ab7da0a812088e753b1b630955831f5616fcbeaea1d19625866c60d86baac33ee5a00d76e5e74a9b90ca95a1a3a19d03RSA4204813SHA512withRSA83bdeaa45c6dbd380b6f8ec39d2834dad745050b7e57fb6f09d1ab120c1acad6af97987e535d9b1e286754c4ef45accbf4249e6ca0ffe0c6df38e353626a10cf891d6ecccc5a6527c1e319323c8665904ae6451ea1530833c5fe27053b16eb135e174d7b38bd3575f4b7341ad56920164e674bacf7c37be33714f999958f01851ee7420b2132261ece90c60f24f737082a84e03491e5d5bdb68ae4ddcb10dd57918a76090203010001";
  }

  @Override
  protected String getTrialTokenString() {
    // The token is 65 characters long, eleven groups of five joined by ten dashes, so it passes
    // the ACTIVATION_TOKEN_LENGTH check in activate. This exact string is what marks a token as
    // trial.
    return "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX-XXXXX";
  }

  @Override
  protected String getTokenActivateUrl() {
    return "http://license-server.example/algas/autoactivate";
  }

  @Override
  protected String getTrialLicenseGenerateUrl() {
    // createLicense posts to this URL when isTrial is true and to the one below otherwise.
    return "http://license-server.example/algas/generate/TRIAL-GENERATOR-ID-PLACEHOLDER";
  }

  @Override
  protected String getLicenseGenerateUrl() {
    return "http://license-server.example/algas/generate/GENERATOR-ID-PLACEHOLDER";
  }

  @Override
  protected String getTrialLicenseGenerateSecurityCode() {
    // The trial and full security codes are the same value here, so the sc parameter is identical
    // for both kinds of request.
    return "SECURITY-CODE-PLACEHOLDER";
  }

  @Override
  protected String getLicenseGenerateSecurityCode() {
    return "SECURITY-CODE-PLACEHOLDER";
  }
}
